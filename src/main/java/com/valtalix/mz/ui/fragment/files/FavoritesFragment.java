/*
 * Lists the user's favorite files by filling in ListFragment's hooks. Data comes from
 * DataManager.listFavoriteFiles with the current sort field and order. The fragment reports itself
 * as always mounted, with no memory source, file type, folder or unmounted view, so it reads no
 * arguments. By default it shows the most recently modified files first in a two-column view.
 */
package com.valtalix.mz.ui.fragment.files;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.localytics.android.Localytics;
import com.valtalix.mz.backend.data.DataManager;
import com.valtalix.mz.ui.events.BusCallback;
import com.valtalix.mz.backend.interfaces.IFileMetadata;
import com.valtalix.mz.enums.CacheFetchPolicy;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.enums.FileViewType;
import com.valtalix.mz.enums.MemorySource;
import com.valtalix.mz.enums.SortField;
import com.valtalix.mz.enums.SortOrder;
import com.valtalix.mz.utils.PreferencesManager;

public class FavoritesFragment extends ListFragment
{
    public static ListFragment newInstance()
    {
        // The screen is tagged with Localytics only when the user has opted in.
        if (PreferencesManager.getInstance().isOptinAgreed())
            Localytics.tagScreen("Favorites");
        ListFragment listFragment = new FavoritesFragment();
        return listFragment;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected String refreshData(CacheFetchPolicy fetchPolicy)
    {
        // The fetch policy passed in is not used, so favorites are requested the same way whatever
        // cache policy ListFragment asks for.
        return BusCallback.request(cb -> DataManager.getInstance().listFavoriteFiles(mSortField, mSortOrder, cb));
    }

    @Override
    public void readArguments()
    {

    }

    @Override
    protected MemorySource getMemorySource()
    {
        return null;
    }

    @Override
    protected FileType getFileType()
    {
        return null;
    }

    @Override
    protected IFileMetadata getFileMetaData()
    {
        return null;
    }

    @Override
    protected int getScrollPosition()
    {
        return 0;
    }

    /**
     * Always true, unlike FilesFragment, which checks its root with DataManager.
     */
    @Override
    protected boolean isSourceMounted()
    {
        return true;
    }

    /**
     * Lets the shared ListFragment code tell this list apart from FilesFragment, which returns
     * false.
     */
    @Override
    protected boolean isFavoritesFragment()
    {
        return true;
    }

    @Override
    protected View getUnmountedView()
    {
        return null;
    }

    @Override
    protected SortOrder getDefaultSortOrder()
    {
        return SortOrder.DESCENDING;
    }

    @Override
    protected FileViewType getDefaultViewType()
    {
        return FileViewType.TWO_COLUMN_VIEW;
    }

    @Override
    protected SortField getDefaultSortField()
    {
        return SortField.DATE_MODIFIED;
    }
}
