package com.callazo.library.operation;

import com.callazo.configuration.SettingsService;
import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.library.model.LibraryModel;
import com.callazo.model.Folio;
import com.callazo.model.FolioFactory;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Fetches the folio listing from the library server and brings the library in line with it:
 * new folios are added, known ones updated, and those no longer listed removed unless installed.
 * The server's last-modified date is stored. A failed or cancelled update changes nothing.
 */
public class LibraryUpdate extends Operation<Void>
{
    @Inject
    LibraryModel _libraryModel;
    @Inject
    FolioFactory _folioFactory;
    @Inject
    SettingsService _settingsService;

    LibraryUpdate(OperationOwner owner)
    {
        super(owner, true);
    }

    @Override
    protected void work() throws Exception
    {
        String serverUrl = _settingsService.getString("LibraryServerUrl");
        DpsLog.d(DpsLogCategory.LIBRARY, "Fetching the library from %s", serverUrl);
        JSONObject listing = new JSONObject(fetch(serverUrl));
        String lastModified = listing.optString("lastModified", null);
        JSONArray entries = listing.getJSONArray("folios");
        // Ids and versions are read before the first change, so a malformed listing changes nothing.
        String[] ids = new String[entries.length()];
        int[] versions = new int[entries.length()];
        for (int i = 0; i < entries.length(); i++) {
            ids[i] = entries.getJSONObject(i).getString("id");
            versions[i] = entries.getJSONObject(i).getInt("version");
        }

        if (isCancelled()) {
            return;
        }

        Map<String, Folio> known = _libraryModel.getFolios();
        List<Folio> listed = new ArrayList<Folio>();
        Set<String> listedIds = new HashSet<String>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            Folio folio = known.get(ids[i]);
            if (folio == null) {
                folio = _folioFactory.createFolio(ids[i]);
            }
            folio.setTitle(entry.optString("title", null));
            folio.setDescription(entry.optString("description", null));
            folio.setPreviewUrl(entry.optString("previewUrl", null));
            folio.setVersion(versions[i]);
            listed.add(folio);
            listedIds.add(ids[i]);
        }

        List<Folio> unlisted = new ArrayList<Folio>();
        for (Folio folio : new ArrayList<Folio>(known.values())) {
            if (!listedIds.contains(folio.getId()) && !folio.isInstalled()) {
                unlisted.add(folio);
            }
        }

        _libraryModel.addFolios(getModificationKey(), listed);
        _libraryModel.removeFolios(getModificationKey(), unlisted);
        // Dropped from the database too, so they do not come back with the next start.
        for (Folio folio : unlisted) {
            folio.unpersist();
        }
        _libraryModel.setServerLastModifiedDate(getModificationKey(), lastModified);
        // Saved, so the listed folios are in the library at the next start before any update.
        _libraryModel.persist();
        DpsLog.d(DpsLogCategory.LIBRARY, "Library updated: %d listed, %d removed", listed.size(), unlisted.size());
    }

    private String fetch(String serverUrl) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("The library server answered " + code);
            }
            InputStream in = connection.getInputStream();
            try {
                return CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8));
            }
            finally {
                in.close();
            }
        }
        finally {
            connection.disconnect();
        }
    }
}
