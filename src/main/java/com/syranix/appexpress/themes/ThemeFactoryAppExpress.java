/*
 * Builds list cell views for a collection home screen and for collection items, styling each with
 * the active theme properties from ThemeFactory; the cell type depends on the list position.
 */
package com.syranix.appexpress.themes;

import android.content.Context;
import android.view.View;

import com.syranix.appexpress.screens.CollectionHomeActivityDeprecated;
import com.syranix.appexpress.views.CollHomeItemBirdView;
import com.syranix.appexpress.views.CollectionItemBirdView;
import com.syranix.appexpress.views.ItemBirdView;
import com.syranix.appexpress.views.ItemBirdViewHeader;
import com.syranix.quotes.shared.themes.ThemeFactory;

public class ThemeFactoryAppExpress extends ThemeFactory {

    /**
     * Position 0 gets the header cell, position 1 gets the collection-home cell, and every later
     * position gets a plain item cell, so with positions 0, 1, 2 and 3 the cells are header,
     * collection home, item and item.
     */
    public static View getItemBirdView(Context argContext, int position) {
        View viewCellToAdd;

        if (position == 0) {
            // The header reads its height from the hosting screen, so for position 0 the context
            // must be a CollectionHomeActivityDeprecated, or the cast throws ClassCastException.
            viewCellToAdd = new ItemBirdViewHeader(argContext, ((CollectionHomeActivityDeprecated) argContext).getHeaderHeight());
        } else if (position == 1) {
            viewCellToAdd = new CollHomeItemBirdView(argContext, ThemeFactory.getActiveThemeProperties());
        } else {
            viewCellToAdd = new ItemBirdView(argContext, ThemeFactory.getActiveThemeProperties());
        }

        return viewCellToAdd;
    }

    public static CollectionItemBirdView getCollectionItemBirdView(Context argContext) {
        return new CollectionItemBirdView(argContext, ThemeFactory.getActiveThemeProperties());
    }

}
