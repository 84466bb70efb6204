/*
 * Shows details of one file or folder passed in through the intent: a header with its icon and
 * name, a preview image and a list of info rows. The metadata read by readFileMetaData feeds
 * loadFileInfo, which fills two parallel lists, mainList and sideList. loadDetails then adds the
 * type-specific rows and hands both lists to showInfo. Folders and images get their details from
 * StorageManager through callbacks, so their list appears later, while other types are shown at
 * once.
 */
package com.valtalix.mz.ui.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valtalix.mz.R;
import com.valtalix.mz.enums.FileType;
import com.valtalix.mz.backend.core.StorageManager;
import com.valtalix.mz.backend.info.FolderInfo;
import com.valtalix.mz.backend.info.ImageInfo;
import com.valtalix.mz.backend.model.FileMetaData;
import com.valtalix.mz.backend.model.ResultCallback;
import com.valtalix.mz.backend.operation.error.OperationError;
import com.valtalix.mz.backend.icons.FileIconProvider;
import com.valtalix.mz.ui.utils.DateFormatter;
import com.valtalix.mz.ui.utils.LoadingIndicator;
import com.valtalix.mz.ui.widget.TextViewCustomFont;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class InfoActivity extends BaseActivity {
	/**
	 * Set by readFileMetaData from the intent extra; onCreate dereferences it, so it must be set
	 * before onCreate reaches loadFileInfo.
	 */
	private FileMetaData fileMetaData;
	@BindView(R.id.rv_info_list)
	RecyclerView rvInfoList;
	@BindView(R.id.tvInfoTitle)
	TextViewCustomFont tvInfoTitle;
	@BindView(R.id.iv_placeHolder)
	ImageView ivPlaceHolder;
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.ivPreview)
	ImageView imagePreview;
	@BindView(R.id.imgLoadingFiles)
	ImageView imgLoadingFiles;
	/**
	 * Icons for the info rows, indexed by row position, so their order must match the order in
	 * which rows are added to mainList.
	 */
	TypedArray iconArray;
	InfoViewAdapter adapter;
	/**
	 * Parallel lists where index i of each forms row i, for example row 0 is date and time, row 1
	 * is path and size, and row 2 is title with subtitle and detail.
	 */
	List<String> mainList = new ArrayList<>();
	List<String> sideList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		ButterKnife.bind(this);
		setSupportActionBar(toolbar);
		iconArray = getResources().obtainTypedArray(R.array.info_array_drawables);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.info);
		// showLoading runs before loadFileInfo, so showInfo, and with it hideLoading, hides the
		// indicator once the list is built.
		showLoading();
		loadFileInfo(fileMetaData);
		loadPreview();
		showHeader();
	}

	private void loadPreview() {
		if (fileMetaData.getFileType() == FileType.FOLDER) {
			imagePreview.setImageResource(R.drawable.folder_info);
		} else {
			// Cancelling any pending load for this view first keeps an older request from
			// replacing the new image.
			Picasso.with(this).cancelRequest(imagePreview);
			// The app-name tag groups these requests so they can be paused or cancelled together
			// by tag.
			Picasso.with(this)
					.load(StorageManager.getInstance().getThumbnail(fileMetaData))
					.priority(Picasso.Priority.HIGH)
					.tag(R.string.app_name)
					.centerCrop()
					.resize(getResources().getDimensionPixelOffset(R.dimen.info_img_width),
							getResources().getDimensionPixelOffset(R.dimen.info_img_height))
					.placeholder(FileIconProvider.getInstance().getIcon(fileMetaData))
					.into(imagePreview, new com.squareup.picasso.Callback() {
						@Override
						public void onSuccess() {

						}

						@Override
						public void onError() {
							// A failed thumbnail still ends up showing the file-type icon.
							imagePreview.setImageResource(FileIconProvider.getInstance().getIcon(fileMetaData));
						}
					});

		}
	}

	private void showHeader() {
		ivPlaceHolder.setImageResource(FileIconProvider.getInstance().getIcon(fileMetaData));
		tvInfoTitle.setText(fileMetaData.getName());
	}

	/**
	 * Builds a new adapter over the same list objects each time it runs, and first hides the
	 * loading indicator.
	 */
	private void showInfo(List mainList, List sideList) {
		hideLoading();
		Timber.d("main list %s side list %s", mainList.size(), sideList.size());
		adapter = new InfoViewAdapter(this, iconArray, mainList, sideList);
		rvInfoList.setLayoutManager(new LinearLayoutManager(this));
		rvInfoList.setAdapter(adapter);
	}

	@Override
	public void readFileMetaData() {
		// Reads the Serializable extra under the key fileMetaData; a missing extra leaves the
		// field null.
		fileMetaData = (FileMetaData) getIntent().getSerializableExtra("fileMetaData");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void loadFileInfo(FileMetaData fileMetaData) {
		// Clearing first lets a repeated call rebuild the rows from scratch instead of appending
		// to old ones.
		mainList.clear();
		sideList.clear();
		mainList.add(DateFormatter.getInstance().formatDate(fileMetaData.getTimestamp()));
		sideList.add(DateFormatter.getInstance().formatTime(fileMetaData.getTimestamp()));
		// The path row has no side value yet; the size entry that loadDetails adds as the second
		// sideList item pairs with it.
		mainList.add(fileMetaData.getLocation().getPath());
		loadDetails(fileMetaData);
	}

	@Override
	public boolean isMenuEnabled() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// Up navigation acts like Back, and super still runs for the same item afterwards.
		if (itemId == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadDetails(FileMetaData fileMetaData) {
		// FOLDER and IMAGE fetch their details through a callback and show the list from that
		// callback. Every other type is shown at once. If a callback reports an error, the list is
		// never shown and the loading indicator is hidden.
		switch (fileMetaData.getFileType()) {
			case FOLDER:
				ResultCallback resultCallback = new ResultCallback<FolderInfo>() {
					@Override
					public void onResult(FolderInfo folderInfo) {
						// Example: a folderCount of 0 and a fileCount of 4 give the formatted
						// size, then " , 0", a space and the singular folder string, then " 4"
						// followed directly by the plural files string; a nonzero count gets no
						// extra space before its word.
						long folderCount = folderInfo.getFolderCount();
						long fileCount = folderInfo.getFileCount();
						sideList.add(Formatter.formatFileSize(getApplicationContext(), folderInfo.getTotalSize()) +
								" , " +
								folderCount +
								(folderCount == 0 ? " " + getResources().getString(R.string.folder) : getResources().getString(R.string.folders)) +
								" " +
								fileCount +
								(fileCount == 0 ? " " + getResources().getString(R.string.file) : getResources().getString(R.string.files)));
						mainList.add(fileMetaData.getDisplayTitle());
						sideList.add(fileMetaData.getDisplaySubtitle() + " , " + fileMetaData.getDisplayDetail());
						// Results are posted with runOnUiThread, so the list is built on the UI
						// thread whichever thread delivers the callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showInfo(mainList, sideList);
							}
						});
					}

					@Override
					public void onError(OperationError operationError) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
							}
						});
					}
				};
				StorageManager.getInstance().getFolderInfo(fileMetaData, resultCallback);
				break;
			case IMAGE:
				ResultCallback resultCallback1 = new ResultCallback<ImageInfo>() {
					@Override
					public void onResult(ImageInfo imageInfo) {
						long width = imageInfo.getWidth();
						long height = imageInfo.getHeight();
						// Dimensions are shown unless both are zero; 1920 and 1080 append " , 1920
						// x 1080 PX " after the size, while 0 and 0 leave the size alone.
						boolean isAvailable = width == 0L && height == 0 ? false : true;
						String diamension = Formatter.formatFileSize(getApplicationContext(), imageInfo.getSize());
						diamension += (isAvailable ? " , " + width + " x " + height + " PX " : "");
						sideList.add(diamension);
						mainList.add(fileMetaData.getDisplayTitle());
						sideList.add(fileMetaData.getDisplaySubtitle() + " , " + fileMetaData.getDisplayDetail());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showInfo(mainList, sideList);
							}
						});
					}

					@Override
					public void onError(OperationError operationError) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hideLoading();
							}
						});
					}
				};
				StorageManager.getInstance().getImageInfo(fileMetaData, resultCallback1);
				break;
			default:
				// Here the size comes straight from the metadata, and showInfo runs on the calling
				// thread without waiting.
				sideList.add(Formatter.formatFileSize(this, fileMetaData.getSize()));
				mainList.add(fileMetaData.getDisplayTitle());
				sideList.add(fileMetaData.getDisplaySubtitle() + " , " + fileMetaData.getDisplayDetail());
				showInfo(mainList, sideList);
				break;
		}

	}

	private void showLoading() {
		LoadingIndicator.getInstance().show(imgLoadingFiles, this);
	}

	private void hideLoading() {
		LoadingIndicator.getInstance().hide(imgLoadingFiles, this);
	}
}
