/*
 * Gson model of the version-check reply: data is one flag saying whether the full course content
 * may be shown. MainActivity and the Home fragment store it through UrlHelp.setIspass.
 */
package com.example.sendeducation.Modle;

public class VersionModle {

    private boolean data;

    public boolean isData() {
        return data;
    }
}
