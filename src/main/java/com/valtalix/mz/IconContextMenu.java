/*
 * Shows a menu resource's items as a plain list dialog. The constructor inflates the resource into
 * a Menu that callers may edit; a title, an info object and a listener are set next, and show
 * lists only the visible items and hands the tapped one to the listener with the info.
 */
package com.valtalix.mz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * A context menu shown as a list dialog: the items of a menu resource; the chosen item goes to
 * the listener with the info the caller set (the row's position).
 */
public class IconContextMenu {
    public interface IconContextItemSelectedListener {
        void onIconContextItemSelected(MenuItem item, Object info);
    }

    private final Context context;
    private final Menu menu;
    private Object info;
    private CharSequence title;
    private IconContextItemSelectedListener listener;

    public IconContextMenu(Context context, int menuId, int memoryType) {
        this.context = context;
        // The PopupMenu only supplies an empty Menu to inflate into and is never shown.
        menu = new PopupMenu(context, null).getMenu();
        new MenuInflater(context).inflate(menuId, menu);
    }

    public Menu getMenu() {
        return menu;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public void setTitle(int titleId) {
        title = context.getString(titleId);
    }

    public void setOnIconContextItemSelectedListener(IconContextItemSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        final java.util.List<MenuItem> shown = new java.util.ArrayList<MenuItem>();
        // Hidden items are skipped, so the dialog's index maps into shown, not menu: with A,
        // hidden B and C, the second row gives C.
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) shown.add(menu.getItem(i));
        CharSequence[] labels = new CharSequence[shown.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = shown.get(i).getTitle();
        new AlertDialog.Builder(context).setTitle(title).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Info is read at tap time, so a later setInfo still reaches the listener; with no
                // listener the tap does nothing more.
                if (listener != null) listener.onIconContextItemSelected(shown.get(which), info);
            }
        }).show();
    }
}
