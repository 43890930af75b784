package com.callazo.folioview.controller;

import com.callazo.model.Article;
import com.callazo.model.Folio;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Lookups on the open folio shared by the reader's controllers.
 */
@Singleton
public class FolioViewUtils {
    @Inject
    public FolioViewUtils() {
    }

    /**
     * The index of the article named name in the folio, or -1 when it has none of that name.
     */
    public int getArticleIndex(Folio folio, String name) {
        List<Article> articles = folio.getArticles();
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
