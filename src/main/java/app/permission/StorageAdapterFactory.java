/*
 * Builds the storage and social-media source objects the app works with and caches them together
 * in one CacheAdapter. getSources creates that set on its first call. The storage list starts with
 * a DefaultStorage entry, then adds one adapter for each StorageLocation value that createAdapter
 * handles, in enum order. The social list adds one CloudProvider for each SocialMediaSource that
 * createSocialAdapter handles. For the FENNEDEX location, the choice between FenneDexAdapter and
 * FenneDexAdapter2 depends on the API level and on FenneDexAdapter2.totalSpace at the moment the
 * set is built.
 */
package app.permission;

import android.os.Build;

import app.storage.box.BoxStorageProvider;

import com.valtalix.mz.backend.core.socialMedia.instagram.InstagramProvider;

import app.tasks.CloudProvider;
import files.DownloadOptions;

import dropbox.DropboxStorage;

import java.util.ArrayList;

import timber.log.Timber;

import model.SocialMediaSource;
import model.StorageLocation;

import fennedex.FenneDexAdapter;
import fennedex.FenneDexAdapter2;

import onedrive.OneDriveProvider;

import saf.DefaultStorage;
import saf.InternalStorage;
import saf.SafExternalStorage;

import app.facebook.FacebookCloudProvider;
import app.facebook.PicasaProvider;

import app.media.query.CacheAdapter;

public class StorageAdapterFactory {

  /**
   * Built on the first getSources call and then returned as is; this class never rebuilds it, so
   * it keeps the FenneDex adapter chosen at that time.
   */
  private CacheAdapter sources;

  private DownloadOptions createDefaultAdapter() {
    return new DefaultStorage();
  }

  private DownloadOptions createBoxAdapter() {
    return new BoxStorageProvider();
  }

  private DownloadOptions createDropboxAdapter() {
    return new DropboxStorage();
  }

  /**
   * sdkVersion comes from the caller; createAdapter passes Build.VERSION.SDK_INT, but any API
   * level can be supplied.
   */
  private DownloadOptions createFenneDexAdapter2(final int sdkVersion) {
    // Below API 24 the older FenneDexAdapter is always used.
    if (sdkVersion < 24) {
      return createFallbackAdapter();
    }
    // The newer adapter is chosen only when FenneDexAdapter2.totalSpace is non-zero; otherwise
    // the older adapter is used.
    if (FenneDexAdapter2.totalSpace != 0) {
      Timber.d("createFenneDexAdapter(int sdkVersion) != 0");
      return createFenneDexNewAdapter();
    } else {
      Timber.d("createFenneDexAdapter(int sdkVersion) else");
      return createFallbackAdapter();
    }
  }

  private DownloadOptions createSdCardAdapter() {
    return new SafExternalStorage();
  }

  private CloudProvider createFacebookAdapter() {
    return new FacebookCloudProvider();
  }

  private CloudProvider createInstagramAdapter() {
    return new InstagramProvider();
  }

  private DownloadOptions createInternalAdapter() {
    return new InternalStorage();
  }

  private DownloadOptions createOneDriveAdapter() {
    return new OneDriveProvider();
  }

  private CloudProvider createGooglePhotosAdapter() {
    return new PicasaProvider();
  }

  /**
   * StorageLocation values with no case here, APPS among them, return null and are dropped by
   * buildStorageAdapters.
   */
  private DownloadOptions createAdapter(StorageLocation type) {
    switch (type) {
      case INTERNAL:
        return createInternalAdapter();
      case SDCARD:
        return createSdCardAdapter();
      case FENNEDEX:
        // Read each time a FENNEDEX adapter is created, not once per factory.
        int sdkVersion = Build.VERSION.SDK_INT;
        return createFenneDexAdapter2(sdkVersion);
      case BOX:
        return createBoxAdapter();
      case DROPBOX:
        return createDropboxAdapter();
      case ONEDRIVE:
        return createOneDriveAdapter();
    }
    return null;
  }

  /**
   * SocialMediaSource values without a case return null and are left out of the provider list.
   */
  private CloudProvider createSocialAdapter(SocialMediaSource type) {
    switch (type) {
      case FACEBOOK:
        return createFacebookAdapter();
      case INSTAGRAM:
        return createInstagramAdapter();
      case GOOGLE_PHOTOS:
        return createGooglePhotosAdapter();
    }
    return null;
  }

  private ArrayList<? extends DownloadOptions> buildStorageAdapters() {

    ArrayList<DownloadOptions> result = new ArrayList<>();
    // DefaultStorage goes in first, so it comes before every per-location adapter; those follow
    // StorageLocation declaration order.
    result.add(createDefaultAdapter());
    for (StorageLocation type : StorageLocation.values()) {
      DownloadOptions adapter = createAdapter(type);
      if (adapter != null) result.add(adapter);
    }
    return result;
  }

  private ArrayList<? extends CloudProvider> buildSocialAdapters() {
    ArrayList<CloudProvider> providers = new ArrayList<>();
    // Providers are added in SocialMediaSource declaration order, one per handled value.
    for (SocialMediaSource type : SocialMediaSource.values()) {
      CloudProvider adapter = createSocialAdapter(type);
      if (adapter != null) providers.add(adapter);
    }
    return providers;
  }

  /**
   * Public, unlike the other creators; each call makes a new instance instead of reusing the one
   * in the cached set.
   */
  public DownloadOptions createFallbackAdapter() {
    return new FenneDexAdapter();
  }

  public DownloadOptions createFenneDexNewAdapter() {
    return new FenneDexAdapter2();
  }

  /**
   * Both lists are built once here, so every caller of getSources shares the same adapter and
   * provider objects.
   */
  public CacheAdapter getSources() {
    if (sources == null) {
      sources = new CacheAdapter(buildStorageAdapters(), buildSocialAdapters());
    }
    return sources;
  }
}
