/*
 * Shows a dialog listing the device's accounts of type "com.google". Tapping one saves its name
 * and type through MmmSettingsManager, shows a RestoreProgress dialog and dismisses this one.
 * onCreate inflates the layout, creates the adapter once, fills it, then attaches the click
 * listener and the adapter. AccountListAdapter holds the Account objects and binds each name to a
 * row. It also keeps the account type in the row's ViewHolder tag, so the click handler can read
 * both values back from the tapped view.
 */
package com.valtalix.mz.backup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valtalix.mz.MmmSettingsManager;
import com.valtalix.mz.R;

import java.util.ArrayList;

public class RestoreSelectAccount extends Dialog{
	Button mRestoreFromSD;
	Button mBackupToSD;
	Button mSettings;
    private ListView mAccountList;
    private AccountListAdapter mAdapter;
    
    public RestoreSelectAccount(Context context) {
        super(context);
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; the platform rejects it once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.restore_selectaccount);
		mAccountList = (ListView) findViewById(R.id.memoryList);
		
		// The adapter is built only when absent, so a repeated onCreate reuses it; setAccountList
		// then clears and refills it rather than appending duplicates.
		if (mAdapter == null) {
		    mAdapter = new AccountListAdapter(getContext());
		 }

        setAccountList();

        mAccountList.setOnItemClickListener(mItemClickListener);

        // no list divider
        mAccountList.setDivider(null);
        mAccountList.setAdapter(mAdapter);
	}
	
	/**
	 * Clears the adapter and appends every matching account; it does not notify, and the list
	 * shows these items because setAdapter runs after this call in onCreate.
	 */
	private void setAccountList()
	{
	    if(mAdapter!=null)
	    {
 
	    	mAdapter.clear();
	    
	    	AccountManager am = AccountManager.get(getContext());
		    am.getAuthenticatorTypes();
		    // AccountManager returns an empty array when no account of this type exists, which
		    // leaves the list empty.
		    Account accountList[] = am.getAccountsByType("com.google");
		    int num = accountList.length;
		       
		    mAdapter.addItems(accountList);
	    }
	}
    
    /**
     * The order is: store the account in the settings singleton, show the progress dialog, then
     * dismiss this dialog.
     */
    protected void launchRestoreProgress(String accountType, String accountName)
    {
    	MmmSettingsManager mManager = MmmSettingsManager.getInstance();
    	mManager.setAccountInfo(getContext(), accountName, accountType);
    	
    	RestoreProgress dialog = new RestoreProgress(getContext());        	 
        dialog.show();
        dismiss();
    }
	
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Every row view gets its ViewHolder tag in getView through newHolderAndSetView, so
            // the tag is present for any row that was displayed.
            AccountListAdapter.ViewHolder vh = (AccountListAdapter.ViewHolder) v.getTag();

            // Disabling the list blocks further taps, so a second click cannot start another
            // restore while this one launches.
            mAccountList.setEnabled(false);
            // The account name is read back from the row title, where getView wrote item.name.
            launchRestoreProgress(vh.accountType, (String) vh.title.getText());        
            	
        }
    };
      
    static class AccountListAdapter extends BaseAdapter {
        /**
         * Cached in each row view's tag so getView skips findViewById on reuse; accountType
         * carries the type that the title text cannot.
         */
        static class ViewHolder {
            TextView title;
            String accountType;
        }

        private Context mContext;
        private ArrayList<Account> mAccountItems = new ArrayList<Account>();
        private LayoutInflater mInflater;

        AccountListAdapter(Context c) {
            mContext = c;
            mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public ArrayList<Account> getAccountItems() {
            return mAccountItems;
        }       
        
        public void addItem(Account item) {        	
        	mAccountItems.add(item);
        }
        
        /**
         * Appends without clearing; setAccountList calls clear first to avoid duplicates.
         */
        public void addItems(Account[] items) {
        	int len = items.length;
            for(int i = 0; i < len; i++)
            	mAccountItems.add(items[i]);
        }
        /**
         * Callers must invoke this after changing the items while the adapter is attached, or the
         * ListView keeps showing stale rows.
         */
        public void updateDisplay()
        {
        	notifyDataSetChanged();
        }
        
        /**
         * Empties the list in place, so references returned by getAccountItems stay valid.
         */
        public void clear() 
        {
            if (mAccountItems != null) {
                synchronized (mAccountItems) {
                	mAccountItems.clear();        		
               }        	           	
            }   
        }  
      
        public int getCount() {
            int count = 0;
            
            if (mAccountItems != null) {
                count += mAccountItems.size();
            }
           

            return count;
        }

        /**
         * A position past the end yields null instead of throwing.
         */
        public Object getItem(int position) {
            if (mAccountItems != null && position < mAccountItems.size()) {
                return mAccountItems.get(position);
            }
           

            return null;
        }

        /**
         * The id is just the row position, so it changes if items are reordered.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given and creates the holder only for a view without a
         * tag. A position at or past the item count leaves the recycled row's old text in place.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Inflated with no parent, so the item layout's root layout params are not applied
                // against the ListView.
                convertView = mInflater.inflate(R.layout.list_item_account, null);
            }

            ViewHolder vh = (ViewHolder) convertView.getTag();
            
            if (vh == null) {
                vh = newHolderAndSetView(convertView);
            }

            // accounts
            if (position < mAccountItems.size()) {
                Account item = mAccountItems.get(position);
                if (item != null) {
                    vh.title.setText(item.name);                    
                    vh.accountType = item.type;
                }
            }

            return convertView;
        }
       
        private ViewHolder newHolderAndSetView(View convertView) {
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.item_title);
            convertView.setTag(holder);

            return holder;
        }
    }
}
