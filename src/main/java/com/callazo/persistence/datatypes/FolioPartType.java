/*
 * Converts a folio's list of Article objects to and from one JSON text column for OrmLite. Writing
 * walks the list in order and stores six fields of each article as one JSON object in a JSON
 * array. Reading parses that array back into new Article objects in the same order. In both
 * directions a JSONException becomes an SQLException, so the database layer reports the failure.
 */
package com.callazo.persistence.datatypes;

import com.callazo.model.Article;
import com.callazo.utils.ModificationKey;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Persists a folio's parts (its list of articles) as a JSON array in one text column. The articles
 * read back carry a key of their own; the folio re-creates them with its key when it is
 * post-constructed.
 */
public class FolioPartType extends StringType
{
    /**
     * The one shared instance, handed to OrmLite through getSingleton; the private constructor
     * stops any other from being made.
     */
    private static final FolioPartType singleton = new FolioPartType();

    public static FolioPartType getSingleton()
    {
        return singleton;
    }

    private FolioPartType()
    {
        // Stored as a LONG_STRING column and registered for fields of type List.
        super(SqlType.LONG_STRING, new Class<?>[] { List.class });
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException
    {
        JSONArray parts = new JSONArray();
        try {
            // Each element is cast to Article, so an element of any other type throws
            // ClassCastException rather than SQLException.
            for (Object part : (List<?>) javaObject) {
                Article article = (Article) part;
                JSONObject json = new JSONObject();
                json.put("name", article.getName());
                json.put("title", article.getTitle());
                json.put("trusted", article.isTrustedContent());
                json.put("file", article.getFile());
                json.put("installed", article.isInstalled());
                json.put("localStorageId", article.getLocalStorageId());
                parts.put(json);
            }
        }
        catch (JSONException e) {
            throw new SQLException("Could not write the folio parts", e);
        }
        return parts.toString();
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException
    {
        List<Article> articles = new ArrayList<Article>();
        try {
            JSONArray parts = new JSONArray((String) sqlArg);
            for (int i = 0; i < parts.length(); i++) {
                JSONObject json = parts.getJSONObject(i);
                // Only name is required: a missing name makes getString throw, which becomes an
                // SQLException. The other fields fall back to null or false. Each article read
                // back gets a fresh ModificationKey, not the folio's.
                articles.add(new Article(new ModificationKey(), json.getString("name"), json.optString("title", null),
                        json.optBoolean("trusted"), json.optString("file", null), json.optBoolean("installed"),
                        json.optString("localStorageId", null)));
            }
        }
        catch (JSONException e) {
            throw new SQLException("Could not read the folio parts", e);
        }
        return articles;
    }
}
