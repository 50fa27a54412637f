/*
 * Shows a gallery of photos packaged as app assets as a list or grid of square thumbnails, and
 * opens a separate content activity at the tapped position. A long press offers wallpaper and
 * share actions. The wallpaper action first checks the storage write permission, remembering the
 * position in a field until the answer arrives. On older devices it streams the asset straight
 * into WallpaperManager; otherwise it copies the asset to the public pictures folder, finds or
 * creates its media store entry and offers it through a "Set as" chooser. A receiver registered
 * for the activity's lifetime shows a success toast when a wallpaper change started here is
 * pending. Sharing sends a content URI built from the asset path.
 */
package com.dravinor.mikunakano.wallpapershd;

import android.Manifest;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

//***************************************************************************
//**
//** = Photo Index Activity =
//** 

public class Photogallery_1624941845_452ade579c extends AndromoActivity implements PhotoClickListener {
    
    // Request codes to track pending permission requests
    private static final int WALLPAPER_REQUEST_CODE = 2;
    
    // Flags to track permissions
    private static boolean storageAllowed = !BuildFlags.isStorageDisabled();
    /**
     * Static, so the flag is shared by all instances and can be read by the nested static
     * ThumbnailHolder. Together with storageAllowed it decides which context menu entries exist.
     */
    private static boolean shareEnabled = true;

    // Key passed to the license helper
    private static String LICENSE_KEY_1 = "none";
    
    // License Helper
    private static AndromoActivity.LicenseHelper activityHelper = new AndromoActivity.LicenseHelper();
    
    @Override
    public final String[] getActivityClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected final boolean checkLicense() {
        // Delegates to the shared static helper with the fixed key and returns its answer to the
        // base class unchanged.
        return activityHelper.check(this, LICENSE_KEY_1);

    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Photogallery_1624941845_452ade579c_activity_title);
    }
    
    @Override
    protected final String getPageName() {
    	return "Photo Index";
    }
    
    @Override
    protected final boolean usesDrawer() {
        return false;
    }

    @Override
    protected final void applyLayout() {
        setContentView(R.layout.photo_index_main);
    }
    
    // The recycler view
    protected RecyclerView recyclerView;
    
    // The recycler layout manager
    protected RecyclerView.LayoutManager layoutManager;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Register a receiver to be notified of changes
        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as this activity. Keep the two calls paired.
        registerReceiver(wallpaperReceiver, wallpaperFilter);
        
        // Load the start index if none is set yet
        if (startIndex == -1) {
        	// Loaded only while startIndex still holds its -1 default, so a value this instance
        	// already holds is kept.
        	startIndex = PhotoIndexStore.getStartIndex(this);
        }
        
        setupActivity();
        
        // Only do this if the view is in the property XML
        recyclerView = findViewById(R.id.recycler);
        
        // Grid setup runs only when the layout contains a view with the recycler id. Without it,
        // only the ad below is loaded.
        if (recyclerView != null) {
            
            // Obtain the minimum dimension for the display in pixels
            Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // A column is at most a third of the shorter screen side, so the width always fits at
            // least three columns.
            int minDim = Math.min(display.getWidth()/3, display.getHeight()/3);
            
            // Determine the number of columns and column width
            columnWidth = minDim;
            // Integer division floors the count, and the double comparison below rounds it up when
            // the width is not an exact multiple. For a 1000 x 1800 display, minDim is 333 and
            // 1000/333 gives 3. Since 3 < 3.003 it becomes 4, and the width is re-split to 250 px
            // per column. A 1080 px width gives exactly 3 columns of 360 px.
            columnCount = display.getWidth()/columnWidth;
            if (columnCount < (double) display.getWidth()/columnWidth) {
                columnCount++;
            }
            // Recomputed from the final count so the columns fill the width. The adapter receives
            // this value and makes every thumbnail a square of that size.
            columnWidth = display.getWidth()/columnCount;
            
            recyclerView.setHasFixedSize(true);
            // layoutMode 1, the default, builds a grid with columnCount spans. A value of 0, or
            // any other value, falls back to a vertical list.
            switch (layoutMode) {
                case 0  : layoutManager = new LinearLayoutManager(this);
                          break;
                case 1  : layoutManager = new GridLayoutManager(this, columnCount);
                          break;
                default : layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            // The activity passes itself as the click listener, so thumbnail taps arrive in
            // openPhoto.
            adapter = new GalleryAdapter(this, columnWidth, this);
            if (layoutMode == 1) {
                // Spacing is only added in grid mode, matching the switch above.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4));
            }
            recyclerView.setAdapter(adapter);

        }
        
        // Show ads in the content ad layout
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // The ad is loaded whether or not the recycler exists; refreshAd repeats the same lookup
        // and load.
        AdLoader.loadAd(this, adLayout);

    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }
    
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

    // Handle the back button
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        return;
    }
    
    // Refresh the ad banner
    @Override
    public final void refreshAd() {
    	super.refreshAd();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }
    
    // Display parameters
    private int columnWidth = 0;
    private int columnCount = 0;
    // 0 = list, 1 = grid
    private int layoutMode = 1;
    
    // Index of the photo to be displayed
    int  startIndex = -1;
    
    @Override
    public final void openPhoto(int position) {
        // The content activity is resolved by name at run time. If that class cannot be loaded,
        // the tap is ignored without any feedback.
        final String className = "com.dravinor.mikunakano.wallpapershd.Photogallery_1624941845_452ade579c_Content";
        Class<?> dynClass;
        try {
            dynClass = Class.forName(className);
            Intent intent = new Intent(this, dynClass);
            // If the content activity is already in this task, CLEAR_TOP closes the activities
            // above it rather than stacking another copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The content activity reads the adapter position from index_position to choose which
            // photo to show.
            intent.putExtra("index_position", position);
            Navigator.launch(this, intent);
        }
        catch (ClassNotFoundException cnfEx) {
            return;
        }
    }

    /**
     * Binds the index string-array entries to square thumbnails. Each entry is a file name under
     * the gallery_0 asset folder, and the array length is the item count.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {

        // Container for photo references
        String[] photoFiles;
        
        // Resources for accessing assets
        Resources resources;

        // Holder to hold image view 
        public static final class ThumbnailHolder 
                extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private PhotoClickListener listener;

            public ThumbnailHolder(View v, int itemWidth, PhotoClickListener listener) {
                super(v);
                
                // Save the listener
                this.listener = listener;

                // Handle click on thumbnail
                v.setOnClickListener(this);
                
                // Handle long click on thumbnail for context menu, depending on permissions
                if (storageAllowed || shareEnabled) {
                    // With both flags off no context menu listener is set, so a long press does
                    // nothing.
                    v.setOnCreateContextMenuListener(this);
                }
                
                //  Click on thumb zone will open photo in app      
                thumbnail = v.findViewById(R.id.thumbnail);
                
                if (thumbnail != null) {
                    // Forces every thumbnail to an itemWidth square, using the column width the
                    // activity computed.
                    LinearLayout.LayoutParams bmLp = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                    thumbnail.setLayoutParams(bmLp);
                }
            }
            
            // Handle clicking the thumbnail - go to photo view
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter's
                    // data awaits layout. It is passed to openPhoto unchanged.
                    int position = getAdapterPosition();
                    listener.openPhoto(position);
                }

            }
            
            // Handle long-press to display context menu
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (storageAllowed) {
                    // The item id carries the adapter position and the group id carries the
                    // action: ContextMenu.FIRST (1) for wallpaper and 3 for share.
                    // onContextItemSelected decodes both.
                    menu.add(ContextMenu.FIRST, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        private ImageLoader imageLoader = null;
        
        private final LayoutInflater inflater;
        
        private int itemWidth;
        private PhotoClickListener clickListener;
        int photoArrayRes;
        public GalleryAdapter(Context context, int itemWidth, PhotoClickListener listener) {
            // This index array drives the thumbnails, while getPhotoPath reads the separate
            // photo_files array at the same position. The same position must therefore name the
            // same photo in both arrays.
            photoArrayRes = R.array.Photogallery_1624941845_452ade579c_photo_index_files;
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayRes);
            this.itemWidth = itemWidth;
            this.clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View thisView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(thisView, itemWidth, clickListener);
        }

        // Replace contents of view (invoked by the layout manager)
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbHolder = (ThumbnailHolder)holder;
            if (thumbHolder != null && thumbHolder.thumbnail != null) {
                String filePath = "Photogallery_1624941845_452ade579c/gallery_0/" + photoFiles[position];
                ThumbnailTask task = new ThumbnailTask(thumbHolder.thumbnail, filePath);
                // The tag records which asset path this view expects before the loader is asked. A
                // recycled view gets a fresh tag on every bind.
                thumbHolder.thumbnail.setTag(filePath);
                BitmapDrawable thumbnail = imageLoader.getDrawable(filePath, task);
                if (thumbnail != null) {
                    // A drawable returned at once is shown and the tag is cleared. When null comes
                    // back, the view keeps its tag, and the task handed to the loader is left to
                    // supply the image.
                    thumbHolder.thumbnail.setImageDrawable(thumbnail);
                    thumbHolder.thumbnail.setTag(null);
                }
            }
        }
    }
    
    GalleryAdapter adapter;

    
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Captured for the anonymous dialog listener below, where "this" would refer to the
        // listener instead.
        final Photogallery_1624941845_452ade579c mainActivity = this;

        // The item id is the adapter position stored when the menu was built. A value of -1 means
        // the holder had no position, so the base class handles the item.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        
        Intent sendIntent = null;
        switch (item.getGroupId()) {
            case ContextMenu.FIRST  : if (storageAllowed) {
                                          // The request code and position are saved in fields
                                          // because the permission answer arrives later, in
                                          // onRequestPermissionsResult, which reads
                                          // selectedPosition.
                                          permissionRequestCode = WALLPAPER_REQUEST_CODE;
                                          selectedPosition = position;
                                          int permissionCheck = ContextCompat.checkSelfPermission(mainActivity,
                                                  Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                          if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                              // When a rationale is due, permission is requested
                                              // only after the user taps OK. Cancel shares the
                                              // same listener and does nothing.
                                              if (ActivityCompat.shouldShowRequestPermissionRationale(mainActivity,
                                                      Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                                  String alertMessage = getString(R.string.file_save_permission_request);
                                                  DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                                      @Override
                                                      public final void onClick(final DialogInterface dialog, final int which) {
                                                          if (which == DialogInterface.BUTTON_POSITIVE) {
                                                              ActivityCompat.requestPermissions(mainActivity,
                                                                      new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                      permissionRequestCode);
                                                          }
                                                      }
                                                  };
                                                  new android.support.v7.app.AlertDialog.Builder(mainActivity)
                                                          .setMessage(alertMessage)
                                                          .setPositiveButton(android.R.string.ok, listener)
                                                          .setNegativeButton(android.R.string.cancel, listener)
                                                          .create()
                                                          .show();
                                              } else {
                                                  ActivityCompat.requestPermissions(mainActivity,
                                                          new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                          WALLPAPER_REQUEST_CODE);
                                              }
                                          } else {
                                              // Permission is already held, so the wallpaper is
                                              // set immediately.
                                              setAsWallpaper(selectedPosition);
                                          }
                                      }
                                      break;
            
            // Group 2 is accepted but takes no action, and true is still returned.
            case 2                  : break;

            case 3                  : if (shareEnabled) {
                                          if (shareEnabled) {
                                              sendIntent = new Intent(android.content.Intent.ACTION_SEND);                
                                              sendIntent.setType("image/jpeg");
                                              String sharePath = getPhotoPath(position);
                                              if (sharePath != "") {
                                                  // The share URI is the provider authority followed
                                                  // by the asset-relative path, for example the prefix
                                                  // plus
                                                  // "Photogallery_1624941845_452ade579c/gallery_0/"
                                                  // and the file name. Serving the bytes is up to that
                                                  // provider.
                                                  String uriString = "content://com.dravinor.mikunakano.wallpapershd.provider.FileAssetProvider/";
                                                  uriString += sharePath;
                                                  Uri shareUri = Uri.parse(uriString);
                                                  sendIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                                                  // The send intent is wrapped in a chooser so the
                                                  // user picks the target app each time.
                                                  sendIntent
                                                          = Intent.createChooser(sendIntent, getString(
                                                                  R.string.share_using));
                                              } else {
                                                  sendIntent = null;
                                              }
                                          }
                                      }
                                      break;

            default                 : return super.onContextItemSelected(item);

        }
        // Only the share branch sets sendIntent, so an activity is started only for a share whose
        // photo path is non-empty.
        if (sendIntent != null) {
            startActivity(sendIntent);
        }
        
        // Returning true marks the item as handled for every group except the default, which
        // returns early.
        return true;

    }
    
    private int selectedPosition;
    int permissionRequestCode;

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // grantResults is empty when the permission dialog is dismissed without an answer,
            // hence the length check.
            case WALLPAPER_REQUEST_CODE : if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                                              // The callback carries no position, so the one saved
                                              // when the request was made is used.
                                              setAsWallpaper(selectedPosition);
                                          }
                                          break;
            // Other request codes go to the base class, which may have issued them.
            default                     : super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }



    /**
     * Offset added to the position before indexing the photo array. At 0, the adapter position is
     * the array index.
     */
    private static final int fileincrement = 0;

    private int pendingPosition = -1;

    // Flag indicating a wallpaper change is pending
    private boolean wallpaperPending = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }
    
    // BroadcastReceiver for ACTION_WALLPAPER_CHANGED
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The broadcast fires for any wallpaper change, so the toast appears only while a
            // change started here is pending. The flag is then cleared so later changes stay
            // silent.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    
    // Instance of the wallpaper set receiver
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    
    /**
     * Reads the array on every call. Returns the asset path for the position, or an empty string
     * when that entry is blank. The position must lie inside the array.
     */
    private String getPhotoPath(int position) {
        String[] gallery_photo_files = getResources().getStringArray(R.array.Photogallery_1624941845_452ade579c_photo_files);
        if (!"".equals(gallery_photo_files[(position + fileincrement)])) {
            return "Photogallery_1624941845_452ade579c/gallery_0/"
                    + gallery_photo_files[(position + fileincrement)];
        }
        return "";
    }
    
    private void setAsWallpaper(int position) {
        if (storageAllowed) {
            // The direct stream route is used only below SDK 9 when the fallback does not prefer a
            // chooser. Every other case goes through launchSetWallpaper.
            if ((Build.VERSION.SDK_INT < 9) && !WallpaperFallback.prefersChooser()) {
                String photopath = getPhotoPath(position);
                if ((photopath != "")) {
                    try {
                        // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast it causes
                        // finds the flag and shows the success toast. It is reset on IOException
                        // so no success toast follows a failure.
                        wallpaperPending = true;
                        InputStream wallpaperStream = getResources().getAssets().open(photopath);
                        try {
                            WallpaperManager.getInstance(this).setStream(wallpaperStream); 
                        } finally {
                            // Closed in finally so the asset stream is released even when
                            // setStream throws.
                            wallpaperStream.close();
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                launchSetWallpaper(position);
            }
        }
    }
    
    /**
     * Copies the asset into public storage, finds or creates its media store entry and offers it
     * to other apps through an ACTION_ATTACH_DATA ("Set as") chooser.
     */
    private void launchSetWallpaper(int position) {
        if (storageAllowed) {
            String photopath = getPhotoPath(position);
            if ((photopath != "")) {
                // storageAllowed is passed as the isWallpaper argument. Since it is true inside
                // this branch, the copy is always named with the wallpaper prefix.
                Uri file = copyPhotoToGallery(position, storageAllowed);
                // The returned file URI's path is turned back into a File so the media store can
                // be searched by absolute path.
                Uri mediaUri = getMediaStoreUri(this, new File(file.getPath()));
                if (mediaUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Read and write grants let the chosen app open the media store URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException actNfEx) {
                        // With no app able to take the chooser, WallpaperFallback is tried first.
                        // Only if it cannot handle the request is the asset streamed straight to
                        // WallpaperManager, as in setAsWallpaper.
                        if (WallpaperFallback.canHandle()) {
                            WallpaperFallback.handle(this);
                        } else {
                            try {
                                if ((photopath != "") ) {
                                    try {
                                        wallpaperPending = true;
                                        InputStream wallpaperStream 
                                                = getResources().getAssets().open(photopath);
                                        try {
                                            WallpaperManager.getInstance(this).setStream(wallpaperStream); 
                                        } finally {
                                            wallpaperStream.close();
                                        }
                                    } catch (IOException e) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npEx) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Looks up the image row whose DATA column equals the file's absolute path. A found row yields
     * a content URI with its id appended, and an existing file with no row gets a new row
     * inserted. When the file does not exist, null is returned. The cursor is closed in every
     * branch.
     */
    private static Uri getMediaStoreUri(Context context, File imageFile) {
        String localFilePath = imageFile.getAbsolutePath();
        Cursor c = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, 
             new String[]{ImageColumns._ID}, ImageColumns.DATA + "=? ", 
             new String[]{localFilePath}, null);
        if (c != null && c.moveToFirst() ) {
            // Only the first matching row is used if several share the same path.
            int id = c.getInt(c.getColumnIndex(ImageColumns._ID));
            c.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (imageFile.exists()){
          if (c != null) c.close();
          ContentValues values = new ContentValues();
          values.put(ImageColumns.DATA, localFilePath);
          // The new row holds only the file path; insert returns its content URI.
          return context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
          if (c != null) c.close();
          return null;
        }
    }

    private Uri copyPhotoToGallery(int position, boolean isWallpaper) {
        String photopath = getPhotoPath(position);
        if ((photopath != "")) {
            Uri photoUri = Uri.parse(photopath);
            if (photoUri != null) {
                // The last segment of the asset path, such as "c.png" from ".../gallery_0/c.png".
                // fext keeps the dot, giving ".png".
                String fname = photoUri.getLastPathSegment();
                int fileExtSep = fname.lastIndexOf(".");
                String fext = fname.substring(fileExtSep);
                String fileprefix;
                // Wallpaper copies use the fixed prefix "wallpaper" with the source extension.
                // Other copies use the source file name as the prefix.
                if (isWallpaper) {
                    if (fname != null && !"".equals(fname)) {
                        fileExtSep = fname.lastIndexOf(".");
                        fext = fname.substring(fileExtSep);
                        fileprefix = "wallpaper";
                    } else {
                        fileprefix = "wallpaper";
                        fext = ".jpg";
                    }
                } else {
                    if (fname != null && !"".equals(fname)) {
                        fileprefix = fname;
                    } else {
                        fileprefix = "image";
                        fext = ".jpg";
                    }
                }
                File pictDir;
                // API 8 and later use the platform's public pictures directory. Older versions
                // build the same Pictures path by hand under external storage.
                if (Build.VERSION.SDK_INT >= 8) {
                    pictDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Miku Nakano Wallpapers");
                } else {
                    pictDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Miku Nakano Wallpapers");
                }
                if (!pictDir.exists()) {
                    // mkdirs also creates any missing parent folders.
                    pictDir.mkdirs();
                }
                String newFile = pictDir.getAbsolutePath();
                if (newFile != null) {
                    newFile = uniqueFilePath(newFile, fileprefix, fext);
                }
                Uri newFileUri = null;
                File dest = null;
                if (newFile != null) {
                    newFileUri = Uri.parse(newFile);
                    if (newFileUri != null) {
                        dest = new File(newFileUri.getPath());
                    }
                }
                if (dest != null) {
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package. Otherwise it throws an IOException, which is caught below.
                        AssetFileDescriptor photoAfd = getResources().getAssets().openFd(photopath);
                        copyAsset(photoAfd, dest);
                        // The scan broadcast asks the media scanner to index the new file. If the
                        // row is not there yet, getMediaStoreUri inserts one itself.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFileUri));
                    } catch (IOException ioEX) {
                        // A failed copy is logged, and the URI is still returned to the caller.
                        ioEX.printStackTrace();
                    }
                }
                return newFileUri;
            }
        }
        return null;
    }

    private static String uniqueFilePath(String filepath, String fileprefix, String fext) {
        String basefile = fileprefix + fext;
        File ff = new File(filepath, basefile);
        int suffix = 0;
        while (ff.exists()) {
            suffix++;
            basefile = fileprefix + suffix + fext;
            ff = new File(filepath, basefile);
        }
        return "file://" + filepath + File.separator + basefile;
    }
    
    /**
     * Streams the asset into dest through 8192-byte buffered chunks until read returns -1. Errors
     * are logged and rethrown, so copyPhotoToGallery's catch sees them.
     */
    private static void copyAsset(AssetFileDescriptor srcPfd, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            int len;
            in = new BufferedInputStream(srcPfd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
            throw ioex;
        } finally {
            // Both streams are closed in finally, so they are released whether the copy ends
            // normally or by an exception.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioex) {
                ioex.printStackTrace();
                throw ioex;
            }
        }
    }

}
