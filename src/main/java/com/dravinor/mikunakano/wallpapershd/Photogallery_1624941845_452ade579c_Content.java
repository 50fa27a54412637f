/*
 * An activity that pages through a fixed set of gallery photos stored as assets. Each photo's file
 * name, title and caption come from three parallel string-array resources indexed by page
 * position. A fragment-state pager adapter builds one viewer fragment per page and keeps weak
 * references to the fragments it hands out, so the caption toggle can reach pages that already
 * exist. From the options or context menu the current photo can be shared, by copying the asset
 * into app storage and exposing it through a file provider, or set as wallpaper once storage
 * permission is held. Setting a wallpaper either streams the asset straight to the wallpaper
 * manager, or saves it to a public pictures folder and offers it through an attach-data chooser.
 * The caption on/off state survives recreation, and a wallpaper-changed receiver lives from
 * onCreate to onDestroy.
 */
package com.dravinor.mikunakano.wallpapershd;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Photogallery_1624941845_452ade579c_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    int initialPosition = -1;
    /**
     * When true, onCreate opens on the page given by the "index_position" intent extra instead of
     * page 0.
     */
    private boolean useIntentIndex = true;

    /**
     * False when the build flags disable wallpaper; it hides the wallpaper menu items and stops
     * both wallpaper paths before they do anything.
     */
    private boolean wallpaperSupported = !BuildFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;

    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();

    /**
     * Set to true just before a direct setStream call and reset by the receiver after it toasts,
     * or on IOException. This keeps wallpaper changes made outside this activity from producing
     * the success toast.
     */
    private boolean wallpaperSetPending = false;

    /**
     * One caption visibility shared by every page. The captions menu item toggles it, the
     * saved-instance bundle restores it, and each new fragment is created with it.
     */
    private boolean captionState = SHOW_CAPTIONS_INITIALLY;
    private ImageLoader imageLoader = null;

    /**
     * Holds request code 2 for the rationale dialog's permission request;
     * onRequestPermissionsResult acts only on that code.
     */
    private int pendingRequestCode;

    PhotoPagerAdapter pagerAdapter;

    private static AndromoActivity.LicenseHelper helper = new AndromoActivity.LicenseHelper();

    @Override
    protected final boolean checkLicense() {
        return helper.check(this, "none");
    }

    @Override
    protected final int getThemeStyle() {
        // Maps each of the two unpinned detail styles to its pinned counterpart; any other style
        // from the superclass is returned unchanged.
        int unpinned_style = super.getThemeStyle();
        int pinned_style;
        if (unpinned_style == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            pinned_style = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (unpinned_style == R.style.DetailOverrides_UnpinnedNoImage)
            pinned_style = R.style.DetailOverrides_PinnedNoImage;
        else
            pinned_style = unpinned_style;

        return pinned_style;
    }

    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Photogallery_1624941845_452ade579c_activity_title);
    }

    @Override
    protected final void applyLayout() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected final String getPageName() {
        return "Photo";
    }

    @Override
    protected final boolean usesDrawer() {
        return true;
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps a position to a weak reference to the fragment last returned by instantiateItem for
         * it. Weak references do not keep dropped fragments alive, and cleared references read
         * back as null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // The page count is the length of the files array alone, so the titles and captions
            // arrays must be at least as long, because getItem indexes all three at the same
            // position.
            return getResources().getStringArray(R.array.Photogallery_1624941845_452ade579c_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources res = getResources();
            if (res != null) {
                String[] files = res.getStringArray(R.array.Photogallery_1624941845_452ade579c_photo_files);
                String[] titles = res.getStringArray(R.array.Photogallery_1624941845_452ade579c_photo_titles);
                String[] captions = res.getStringArray(R.array.Photogallery_1624941845_452ade579c_photo_captions);
                // An asset-relative folder; for a files entry such as x.jpg the fragment receives
                // the prefix followed by x.jpg.
                String photoPrefix = "Photogallery_1624941845_452ade579c/gallery_0/";
                if (files != null && titles != null && captions != null) {
                    String path = photoPrefix + files[position];
                    String title = titles[position];
                    String caption = captions[position];

                    return PhotoViewerFragment.newInstance(path, title, caption, captionState, imageLoader);
                }
            }

            // Reached only when the resources or one of the three arrays is unavailable.
            return null;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clears the reference but keeps the map entry, so the caption loop in
            // onOptionsItemSelected sees null for a destroyed page and skips it.
            WeakReference<Fragment> fragment = fragmentCache.get(position);
            if (fragment != null) {
                fragment.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already held for this position or creates one
            // through getItem; the cast assumes every page is a PhotoViewerFragment.
            Object instantiatedItem = super.instantiateItem(container, position);
            if (instantiatedItem != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) instantiatedItem;

                WeakReference<Fragment> fragmentRef = fragmentCache.get(position);
                // Any earlier reference for this slot is cleared before it is replaced, so only
                // the newest fragment stays reachable through the cache.
                if (fragmentRef != null)
                    fragmentRef.clear();
                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }

            return instantiatedItem;
        }
    }

    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The system sends this broadcast on every wallpaper change. The flag limits the toast
            // to changes this activity started, and resetting it gives one toast per set.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActivity();

        // Read before the adapter exists, so the first fragments getItem creates already get the
        // restored caption state; the default is true.
        if (savedInstanceState != null)
            captionState = savedInstanceState.getBoolean(PARAM_CAPTION_STATE, SHOW_CAPTIONS_INITIALLY);
        else
            captionState = SHOW_CAPTIONS_INITIALLY;

        // getItem passes this loader to every fragment, so it must be set before setAdapter
        // triggers page creation.
        imageLoader = ImageLoader.getInstance(this);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(wallpaperChangedReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the current screen; at a density factor of 2.0 the gap
        // between pages is 32 px.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // A missing extra or a missing key both yield -1, which leaves the pager on page 0;
        // otherwise it jumps there without animation.
        if (useIntentIndex) {
            int index = -1;
            Bundle extras = getIntent().getExtras();
            if (extras != null)
                index = extras.getInt("index_position", -1);

            if (index != -1)
                viewPager.setCurrentItem(index, false);
        }

        // refreshAd loads the same placement into the same layout.
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public final void refreshAd() {
        super.refreshAd();

        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    PhotoViewPager viewPager;

    private static final boolean SHOW_CAPTIONS_INITIALLY = true;
    private static final String PARAM_CAPTION_STATE = "CaptionState";

    // copies the photo asset into the app's files dir and shares it through the file provider
    private Intent buildShareIntent(int pos) {
        // Stays null when sharing is off, when the position has no photo, or when copying or
        // building the URI fails; createShareChooser then returns null and nothing is launched.
        Intent retVal = null;

        if (shareEnabled) {
            retVal = new Intent(Intent.ACTION_SEND);
            retVal.setType("image/*");

            String photoPath = getPhotoPath(pos);
            if (photoPath != "") {
                // The extension is kept from the last dot inclusive, so a path ending in a.jpg
                // gives ".jpg".
                String extension = photoPath.substring(photoPath.lastIndexOf("."));
                // Naming the copy by the current time in milliseconds gives repeated shares
                // distinct files in getFilesDir; earlier copies are not removed here.
                String filename = System.currentTimeMillis() + extension;
                File targetFile = new File(getFilesDir(), filename);
                try {
                    InputStream inputStream = getAssets().open(photoPath);
                    byte[] buffer = new byte[1024];
                    int read;
                    FileOutputStream fileOutput = new FileOutputStream(targetFile);
                    // Copies in 1 KB chunks until read returns 0 or -1.
                    while ((read = inputStream.read(buffer, 0, 1024)) > 0) {
                        fileOutput.write(buffer, 0, read);
                    }
                    fileOutput.close();
                    inputStream.close();
                    // The authority is the package name plus ".provider", which has to match the
                    // app's declared FileProvider authority or getUriForFile throws and the catch
                    // below returns null.
                    Uri sharedImageUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", targetFile);
                    // Lets the app chosen to receive the share open the content URI without
                    // holding storage permission itself.
                    retVal.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    retVal.putExtra(Intent.EXTRA_STREAM, sharedImageUri);
                } catch (Exception exception) {
                    // Any failure, including the copy itself, drops the whole intent, so no share
                    // is sent without a stream.
                    retVal = null;
                }
            } else {
                retVal = null;
            }
        }

        return retVal;
    }

    private Intent createShareChooser(int pos) {
        Intent retVal = null;
        if (shareEnabled) {
            Intent shareIntent = buildShareIntent(pos);
            if (shareIntent != null)
                retVal = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return retVal;
    }

    private String getPhotoPath(int pos) {
        String photoPrefix = "Photogallery_1624941845_452ade579c/gallery_0/";
        String[] files = getResources().getStringArray(R.array.Photogallery_1624941845_452ade579c_photo_files);
        // Returns an empty string for an out-of-range position or an empty files entry, and
        // callers treat that as "no photo".
        if (pos >= 0 && pos < files.length && !"".equals(files[pos]))
            return photoPrefix + files[pos];
        else
            return "";
    }

    private void applyCaptionState(int position, boolean state, boolean animate) {
        // The range check matters because onPageScrolled also asks for position + 1, which is one
        // past the end on the last page.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // instantiateItem returns the existing fragment or creates one via getItem, so the
            // caption state also reaches a neighbouring page that is not yet on screen.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null)
                fragment.setCaptionState(state, animate);
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, both the current page and the next one can be visible, so both get the
        // shared caption state without animation.
        applyCaptionState(position, captionState, false);
        applyCaptionState(position + 1, captionState, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageSelected(int position) {
        viewPager.activeView = null;

        applyCaptionState(position, captionState, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated in full and items for disabled features are removed afterwards.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled)
                menu.removeItem(R.id.captions);
            if (!wallpaperSupported)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        if (shareEnabled) {
            // The share item is not in the menu resource; it is added here and pinned to the
            // action bar with its own icon.
            MenuItem shareMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                // Shares the page currently shown. The item counts as handled even when no chooser
                // could be built.
                Intent shareChooser = createShareChooser(viewPager.getCurrentItem());
                if (shareChooser != null)
                    startActivity(shareChooser);
                return true;
            case R.id.captions:
                // The current page animates to the new state; the loop below sets every other
                // cached page without animation.
                captionState = !captionState;

                int activePos = viewPager.getCurrentItem();
                applyCaptionState(activePos, captionState, true);

                // only update pages that already exist; no new fragments are created here
                for (int index = 0; index < pagerAdapter.getCount(); ++index) {
                    Fragment cached = null;
                    // Missing or cleared references give null and are skipped, so this loop never
                    // creates fragments.
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentCache.get(index);
                    if (fragmentRef != null)
                        cached = fragmentRef.get();
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if ((index != activePos) && (fragment != null))
                        fragment.setCaptionState(captionState, false);
                }

                return true;
            case R.id.set_as_wallpaper:
                setAsWallpaper();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setAsWallpaper() {
        pendingRequestCode = 2;
        // Storage write permission is checked first because the chooser path saves the image to
        // public external storage.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog is shown only when the system reports an earlier denial;
            // permission is requested only on OK, and Cancel ends the flow.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request),
                                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Photogallery_1624941845_452ade579c_Content.this,
                                                                  new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                  pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // With permission already held, the wallpaper is set for the page currently shown.
            setWallpaperImage(viewPager.getCurrentItem());
        }
    }

    private void showPermissionRationale(String rationale, DialogInterface.OnClickListener listener) {
        // Both buttons share one listener, which tells them apart by the button id it receives.
        new android.support.v7.app.AlertDialog.Builder(this)
           .setMessage(rationale)
           .setPositiveButton(android.R.string.ok, listener)
           .setNegativeButton(android.R.string.cancel, listener)
           .create()
           .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty result array, as after an interrupted request, is treated like a
                // denial; a denial ends the flow silently.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaperImage(viewPager.getCurrentItem());
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Context items are told apart by group id (ContextMenu.FIRST wallpaper, 3 share); both use
        // item id 0.
        if (wallpaperSupported)
            menu.add(ContextMenu.FIRST, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean retVal = false;

        // Context actions always apply to the page currently shown, not to the view that opened
        // the menu.
        int position = viewPager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case ContextMenu.FIRST:
                    if (wallpaperSupported)
                        setAsWallpaper();
                    retVal = true;
                    break;
                case 2:
                    retVal = true;
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = createShareChooser(position);
                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    retVal = true;
                    break;
                default:
                    // Groups this activity did not add are passed to the superclass.
                    retVal = super.onContextItemSelected(item);
            }
        } else {
            retVal = super.onContextItemSelected(item);
        }

        return retVal;
    }

    private void setWallpaperImage(int position) {
        if (wallpaperSupported) {
            // The direct stream path is taken only below API 9 when WallpaperFallback does not
            // prefer a chooser; every other case goes through attachWallpaperIntent.
            if (Build.VERSION.SDK_INT < 9 && !WallpaperFallback.prefersChooser()) {
                String path = getPhotoPath(position);
                if (path != "") {
                    try {
                        // Set before setStream so the wallpaper-changed broadcast it triggers
                        // finds the flag true and shows the success toast.
                        wallpaperSetPending = true;
                        InputStream inputStream = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        // Resetting on failure stops a later, unrelated wallpaper change from
                        // showing the success toast.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                attachWallpaperIntent(position);
            }
        }
    }

    /**
     * Finds the MediaStore image row whose DATA column equals the file's absolute path and builds
     * a content URI from its _ID; an _ID of 42 gives the images URI with "/42" appended. With no
     * row it inserts one if the file exists, and returns null otherwise.
     */
    private static Uri getMediaStoreUri(Context c, File imageFile) {
        String imageFilePath = imageFile.getAbsolutePath();
        Cursor cursor = c.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                                     new String[]{ MediaStore.Images.Media._ID },
                                                     MediaStore.Images.Media.DATA + "=? ",
                                                     new String[]{ imageFilePath }, null);
        Uri retVal = null;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            retVal = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id) );
        } else {
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imageFilePath);
                retVal = c.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
        // The cursor is closed whether or not a row was found.
        if (cursor != null)
            cursor.close();

        return retVal;
    }

    private void attachWallpaperIntent(int position) {
        if (wallpaperSupported) {
            String path = getPhotoPath(position);
            if (path != "") {
                Uri savedFileUri = saveImageToGallery(position, wallpaperSupported);
                Uri uri = getMediaStoreUri(this, new File(savedFileUri.getPath()));
                // The attach-data chooser is offered only when MediaStore produced a content URI;
                // with none, nothing happens.
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Read and write grants let the chosen app open the MediaStore image.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException anfe) {
                        // When no app answers the chooser, WallpaperFallback handles it if it can;
                        // otherwise the asset is streamed straight to the wallpaper manager, as in
                        // setWallpaperImage.
                        if (WallpaperFallback.canHandle()) {
                            WallpaperFallback.handle(this);
                        } else {
                            // no app can handle the chooser: set the wallpaper directly
                            try {
                                if (path != "") {
                                    try {
                                        wallpaperSetPending = true;
                                        InputStream inputStream = getResources().getAssets().open(path);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(inputStream);
                                        } finally {
                                            inputStream.close();
                                        }
                                    } catch (IOException e) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri saveImageToGallery(int position, boolean save_for_wallpaper) {
        String path = getPhotoPath(position);
        Uri retVal = null;
        if (path != "") {
            // The asset path is parsed as a URI only to take its last path segment as the file
            // name.
            Uri resourceUri = Uri.parse(path);
            if (resourceUri != null) {
                String filename = resourceUri.getLastPathSegment();
                String extension = filename.substring(filename.lastIndexOf("."));
                // For wallpaper the base name becomes "wallpaper" and the extension is kept, so
                // x.png is saved as wallpaper.png, or wallpaper1.png if that name is taken. For
                // other saves the original name is kept.
                if (save_for_wallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        extension = ".jpg";
                        filename = "wallpaper";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        extension = ".jpg";
                        filename = "image";
                    }
                }
                File saveDir = null;
                // API 8 and later use the public Pictures directory; older builds build the same
                // path by hand. Both end in the app's named subfolder, which is created with its
                // parents on first save.
                if (Build.VERSION.SDK_INT >= 8)
                    saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                                       File.separator + "Miku Nakano Wallpapers");
                else
                    saveDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Miku Nakano Wallpapers");
                if (!saveDir.exists())
                    saveDir.mkdirs();

                String saveDirPath = saveDir.getAbsolutePath();
                if (saveDirPath != null)
                    saveDirPath = uniqueFileUri(saveDirPath, filename, extension);
                if (saveDirPath != null)
                    retVal = Uri.parse(saveDirPath);
                File saveFile = null;
                if (retVal != null) {
                    saveFile = new File(retVal.getPath());

                    if (saveFile != null) {
                        try {
                            // The asset is copied through its file descriptor, and a media scan is
                            // then requested so the image shows up in MediaStore and gallery apps.
                            copyAssetToFile(getResources().getAssets().openFd(path), saveFile);
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, retVal));
                        } catch (IOException e) {
                            // On a failed copy the error is only logged and the URI is still
                            // returned to the caller.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return retVal;
    }

    // appends a counter to the file name until no file with that name exists in the directory
    private static String uniqueFileUri(String dirPath, String name, String extension) {
        // The first candidate has no counter; with wallpaper.jpg and wallpaper1.jpg already
        // present, the loop settles on wallpaper2.jpg.
        String fileName = name + extension;
        File file = new File(dirPath, fileName);
        int counter = 0;
        while (file.exists()) {
            counter++;
            fileName = name + counter + extension;
            file = new File(dirPath, fileName);
        }
        return "file://" + dirPath + File.separator + fileName;
    }

    private static void copyAssetToFile(AssetFileDescriptor asset, File to) throws IOException {
        // Copies through buffered streams in 8 KB chunks until read returns -1.
        int buffersize = 8192;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(to));

            int read;
            byte[] buffer = new byte[buffersize];
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is rethrown after logging, so saveImageToGallery skips the media scan
            // when the copy fails.
            throw e;
        } finally {
            // Both streams are closed in finally, whether or not the copy succeeded.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Stored under the same key and default that onCreate and onRestoreInstanceState read, so
        // all three agree on the value.
        if (savedInstanceState != null)
            savedInstanceState.putBoolean(PARAM_CAPTION_STATE, captionState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null)
            captionState = savedInstanceState.getBoolean(PARAM_CAPTION_STATE, SHOW_CAPTIONS_INITIALLY);

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
