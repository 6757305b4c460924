/*
 * Gson model of the api-search/hotkeyword reply: the list of hot search words shown by
 * SearchActivity.
 */
package com.example.sendeducation.Modle;

import java.util.List;

public class HotKeywordModle {

    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
