package com.elrotro.freight.ui.actionSheet;

public class ActionSheetItem {

    public int id;
    public String title;

    public ActionSheetItem(int id, String title) {
        this.id = id;
        this.title = title;
    }
}
