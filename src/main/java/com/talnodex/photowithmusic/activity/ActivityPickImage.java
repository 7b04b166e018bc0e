/*
 * Shows an image picker that first lists one entry per folder holding device images, then a
 * three-column grid of a chosen folder's images. In multi-pick mode, taps append paths to
 * selectedPaths, which feeds the horizontal strip of picks. selectionCounts counts taps per path
 * and is shared with the grid adapter, while a close tap in the strip removes a pick and
 * decrements its count. The activity finishes with the picked paths under KEY_DATA_RESULT, either
 * directly, after a camera shot, or after ActivitySortPhoto returns a reordered list. Both lists
 * are built on a background thread and handed to the adapters on the main thread, with an ad
 * placeholder inserted when there are enough rows.
 */
package com.talnodex.photowithmusic.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnodex.photowithmusic.R;
import com.talnodex.photowithmusic.widget.ScaleClickHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.PublisherCleaner;
import unnamed.AdEligibility;
import unnamed.AdLoader;
import unnamed.BaseRecyclerAdapter;
import unnamed.NativeAdItem;
import unnamed.ActivityUtils;
import unnamed.StringUtils;
import unnamed.ToastUtil;
import unnamed.AlbumAdapter;
import unnamed.PhotoAdapter;
import unnamed.ImageOptions;
import unnamed.MediaInfo;
import unnamed.AppConfig;
import unnamed.SelectionCount;
import unnamed.AdEventType;

// Image picker listing the device's image albums and their images.
// Lets the user pick up to a maximum number of images, or take one with the camera when only 1 is allowed.
public class ActivityPickImage extends ActivityPermission implements View.OnClickListener,BaseRecyclerAdapter.ItemClickListener{

    /**
     * Limit read from the KEY_MAX_IMAGE extra; the value 1 switches to single-pick mode, where a
     * tap finishes at once and the camera button replaces the selection strip's side view.
     */
    private int                                         maxImages;
    /**
     * Id of the last view passed to onClick, or 0 before any click. The permission overrides use
     * it to tell a camera request apart from the album load that starts the screen.
     */
    private int                                         clickedViewId;

    private ActionBar                                   actionBar;
    private AlbumAdapter                                albumAdapter;
    private PhotoAdapter                                photoAdapter;

    private FloatingActionButton                        pickButton;
    private RecyclerView                                albumRecycler;
    private RecyclerView                                photoRecycler;
    private TextView                                    hintText;
    private TextView                                    badgeView;
    private View                                        progressBar;

    private RecyclerView                                selectedRecycler;
    private SelectedImageAdapter                        selectedAdapter;

    /**
     * Folder "temp" under the app's private files dir, holding the camera output file image.jpg
     * that openCamera and onActivityResult both name.
     */
    private File                                        tempDir;
    /**
     * The same map instance is passed to PhotoAdapter, so count changes made here show up in the
     * grid once the changed cell is re-bound.
     */
    private Map<String,SelectionCount> selectionCounts          = new ConcurrentHashMap<>();      // Selection count map for unique images using key = image path
    /**
     * Picks in tap order, where a path may appear more than once. SelectedImageAdapter reads this
     * list directly, so any change must be followed by a matching notify call.
     */
    private ArrayList<String>                           selectedPaths               = new ArrayList<>();

    @Override
    protected void onCreate(Bundle inState){
        super.onCreate(inState);
        setContentView(R.layout.activity_pick_image);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.actionBar = getSupportActionBar();
        if (this.actionBar != null){
            this.actionBar.setHomeButtonEnabled(true);
            this.actionBar.setDisplayHomeAsUpEnabled(true);
            this.actionBar.setTitle(R.string.navigation_text_pick_image);
            this.actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_arrow_back);
        }
        toolbar.setNavigationOnClickListener(this.backClickListener);

        this.pickButton = findViewById(R.id.floating_button_pick);
        this.albumRecycler = findViewById(R.id.recycler_view_album);
        this.photoRecycler = findViewById(R.id.recycler_view_photo);
        this.progressBar = findViewById(R.id.progress_bar);

        this.albumAdapter = new AlbumAdapter(this);
        this.albumAdapter.setOnItemClickListener(this);
        this.albumRecycler.setHasFixedSize(true);
        this.albumRecycler.setLayoutManager(new LinearLayoutManager(this));
        this.albumRecycler.setAdapter(this.albumAdapter);

        this.selectedRecycler = findViewById(R.id.recycler_view_selected);
        this.selectedRecycler.setHasFixedSize(true);
        this.selectedRecycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        this.selectedAdapter = new SelectedImageAdapter(this);
        this.selectedRecycler.setAdapter(this.selectedAdapter);

        Intent multiSelectIntent = getIntent();
        // Without an intent, or without the extra, the limit falls back to AppConfig.maxItems.
        maxImages = multiSelectIntent != null ? multiSelectIntent.getIntExtra("KEY_MAX_IMAGE",AppConfig.maxItems) : AppConfig.maxItems;
        if (multiSelectIntent != null){
            ArrayList<String> currentSelectedPaths = multiSelectIntent.getStringArrayListExtra("KEY_FILE_PATH");
            // Paths passed in via KEY_FILE_PATH only seed selectionCounts. selectedPaths starts
            // empty, so the badge begins at [0/max] even when paths were passed in.
            countSelections(currentSelectedPaths);
        }

        // With maxImages == 1 the view next to the strip is hidden and the camera action is shown;
        // any other limit does the reverse.
        findViewById(R.id.right_view).setVisibility(maxImages == 1 ? View.GONE : View.VISIBLE);
        View cameraView = findViewById(R.id.action_camera);
        cameraView.setVisibility(maxImages == 1 ? View.VISIBLE : View.GONE);
        cameraView.setOnClickListener(this);

        GridLayoutManager imageGrid = new GridLayoutManager(this, 3);
        // Ad rows take all 3 spans so they fill a full grid row, while each image takes 1. For
        // example, with the ad at index 3, rows hold items 0–2, then the ad alone, then items 4–6.
        imageGrid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (photoAdapter != null){
                    Object item = photoAdapter.getItem(position);
                    if (item instanceof AdItem){
                        return 3;
                    }
                }
                return 1;
            }
        });
        // The grid cell width comes from getWidthDivided(3), and the adapter receives the shared
        // count map.
        this.photoAdapter = new PhotoAdapter(this,getWidthDivided(3),selectionCounts);
        this.photoAdapter.setOnItemClickListener(this);
        this.photoRecycler.setHasFixedSize(true);
        this.photoRecycler.setLayoutManager(imageGrid);
        this.photoRecycler.setAdapter(this.photoAdapter);


        this.hintText = findViewById(R.id.txt_select_hint);
        this.badgeView = findViewById(R.id.badge);

        // The pick action is routed through onClick, which finishes, sends the list to sorting, or
        // shows a toast depending on how many images are picked.
        ScaleClickHelper.attachScaleClick(findViewById(R.id.action_pick), this);
        this.albumRecycler.setVisibility(View.VISIBLE);
        this.photoRecycler.setVisibility(View.GONE);

        try {
            // The hint and the badge both start from an empty selection, showing the limit in the
            // form [0/max].
            this.hintText.setText(getString(R.string.toast_min_photo,maxImages));
            this.badgeView.setText("[0/"+maxImages+"]");

            // Any failure while creating the folder or setting the texts is swallowed so that the
            // permission request below still runs.
            this.tempDir = new File(getFilesDir(),"temp");
            if (!this.tempDir.exists()){
                this.tempDir.mkdirs();
            }
        }catch (Throwable ignored){}

        // At this point clickedViewId is still 0, so onPermissionGranted loads the album list
        // rather than opening the camera.
        runWithStoragePermission();
    }

    /**
     * Adds 1 per occurrence of each non-null path, so a list [a, a, b] yields counts a=2 and b=1;
     * a null or empty list changes nothing.
     */
    private void countSelections(ArrayList<String> selection){
        if (selection != null && !selection.isEmpty()){
            for (String path: selection){
                if (path != null){
                    try {
                        SelectionCount pathCount = selectionCounts.containsKey(path) ? selectionCounts.get(path) : null;
                        if (pathCount == null){
                            this.selectionCounts.put(path,new SelectionCount(1));
                        }else {
                            pathCount.setCount(pathCount.getCount()+1);
                        }
                    }catch (Throwable ignored){}
                }
            }
        }
    }

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            onBackPressed();
        }
    };

    // Ad placeholders inserted into the album and photo lists.
    private final AdItem albumAdItem = new AdItem();
    /**
     * Each list keeps one placeholder instance across reloads, so its adShown flag carries over
     * between loads.
     */
    private final AdItem photoAdItem = new AdItem();

    @Override
    protected void onDestroy(){
        // Both collections are emptied before the base teardown runs; the map is the one the photo
        // adapter also holds.
        this.selectedPaths.clear();
        this.selectionCounts.clear();
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        // Back first leaves the photo grid and returns to the album list with the default title;
        // only from the album list does it close the activity.
        if (photoRecycler.getVisibility() == View.VISIBLE){
            this.albumRecycler.setVisibility(View.VISIBLE);
            this.photoRecycler.setVisibility(View.GONE);
            if (this.actionBar != null){
                this.actionBar.setTitle(R.string.navigation_text_pick_image);
            }
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int reqCode,int resultCode,Intent result){
        super.onActivityResult(reqCode, resultCode, result);
        if (resultCode == Activity.RESULT_OK){
            // Camera result: the shot is expected at temp/image.jpg, and it replaces any picks and
            // finishes with KEY_IMAGE_FROM_CAMERA set to true. If the file is missing, nothing
            // happens.
            if (reqCode == 2001) {
                // Camera capture
                File tempImgFile = new File(tempDir, "image.jpg");
                if (tempImgFile.exists()) {
                    this.selectedPaths.clear();
                    this.selectedPaths.add(tempImgFile.getAbsolutePath());
                    finishWithResult(true);
                }
            }else if (reqCode == 2002){
                // Reordered selection from ActivitySortPhoto
                ArrayList<String> resultFromSortPhoto = result != null ? result.getStringArrayListExtra("KEY_DATA_RESULT") : null;
                if (resultFromSortPhoto != null){
                    // The sorted list is only taken when it has the same number of entries as the
                    // local one; otherwise the local order is returned. In both cases the activity
                    // finishes, even when the result intent is null.
                    if (resultFromSortPhoto.size() == selectedPaths.size()){
                        selectedPaths.clear();
                        selectedPaths = resultFromSortPhoto;
                    }
                }
                finishWithResult(false);
            }
        }
    }
    @Override
    public void onItemClick(View v,int pos){
        // One listener serves both lists; whichever list is visible decides which one was tapped.
        // The album's getPath() is passed on as the folder to list.
        if (albumRecycler.getVisibility() == View.VISIBLE){
            // Album entries are MediaInfo objects, and the album's getPath() is used as the folder
            // to list in the grid.
            MediaInfo album = (MediaInfo) albumAdapter.getItem(pos);
            if (album != null && album.getPath() != null){
                if (actionBar != null){
                    actionBar.setTitle(album.getTitle());
                }
                loadFolderImages(album.getPath());
            }
            return;
        }

        // In single-pick mode a tap replaces the selection and finishes at once, without touching
        // the counts.
        if (maxImages == 1){
            MediaInfo item = (MediaInfo) photoAdapter.getItem(pos);
            if (item != null){
                selectedPaths.clear();
                selectedPaths.add(item.getImagePath());
                finishWithResult(false);
            }
        }else {
            MediaInfo item = (MediaInfo) photoAdapter.getItem(pos);
            if (item != null){
                // When the limit is reached, further taps only show a toast. For example, with max
                // 5 and five picks, a sixth tap changes nothing.
                if (selectedPaths.size() >= maxImages){
                    ToastUtil.showToast(this,getString(R.string.toast_max_photo,maxImages));
                    return;
                }

                // Tapping the same photo twice appends its path twice and raises its count to 2,
                // so the badge reads [2/max].
                selectedPaths.add(item.getImagePath());
                // The pick button's drawable level is set to 1 once more than one image is picked,
                // and to 0 otherwise.
                pickButton.setImageLevel(selectedPaths.size() > 1 ? 1 : 0);
                String itemPath = item.getImagePath();
                if (itemPath != null){
                    SelectionCount pathCount = selectionCounts.containsKey(itemPath) ? selectionCounts.get(itemPath) : null;
                    if (pathCount == null){
                        this.selectionCounts.put(itemPath,new SelectionCount(1));
                    }else {
                        pathCount.setCount(pathCount.getCount()+1);
                    }

                    // Re-binding this cell lets PhotoAdapter show the count it now finds in the
                    // shared map.
                    photoAdapter.notifyItemChanged(pos);
                }

                hintText.setVisibility(View.GONE);
                // The new pick is always the last one, so only that strip item is inserted, and
                // the strip scrolls to it.
                selectedAdapter.notifyItemInserted(selectedPaths.size()-1);
                selectedRecycler.scrollToPosition(selectedPaths.size()-1);
                badgeView.setText("["+selectedPaths.size()+"/"+maxImages+"]");
            }
        }
    }

    @Override
    public void onItemLongClick(View v,int pos){}

    @Override
    public void onClick(View v){
        // The id is stored before the switch so that the permission callbacks triggered by the
        // camera case can read it.
        clickedViewId = (v != null) ? v.getId() : 0;
        switch (clickedViewId){
            case R.id.action_pick: {
                // With no picks this shows a toast, with exactly one it finishes directly, and
                // with two or more the list goes to ActivitySortPhoto under request code 2002.
                if (this.selectedPaths.size() == 0){
                    ToastUtil.showToast(this,getString(R.string.toast_min_photo,maxImages));
                }else if (selectedPaths.size() == 1){
                    finishWithResult(false);
                }else {
                    Intent sortIntent = new Intent(this, ActivitySortPhoto.class);
                    sortIntent.putStringArrayListExtra("KEY_FILE_PATH", this.selectedPaths);
                    startActivityForResult(sortIntent, 2002);
                }
                break;
            }
            case R.id.action_camera: {
                runWithStoragePermission();
                break;
            }
        }
    }

    @Override
    protected String[] getPermissions(){
        // The camera permission set applies only in single-pick mode after a camera click; every
        // other case uses the base class's permissions.
        if (this.maxImages == 1 && this.clickedViewId == R.id.action_camera){
            return new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return super.getPermissions();
    }

    @Override
    protected String getPermissionMessage(){
        if (this.maxImages == 1 && this.clickedViewId == R.id.action_camera){
            return getString(R.string.dialog_message_camera_permission);
        }
        return super.getPermissionMessage();
    }

    @Override
    protected void onPermissionGranted(boolean isPermitted){
        // A denied request leaves the screen as it is. A grant either opens the camera or loads
        // the albums, using the same mode and clickedViewId test as the two methods above.
        if (!isPermitted){
            return;
        }
        if (this.maxImages == 1 && this.clickedViewId == R.id.action_camera){
            openCamera();
        }else{
            loadAllImages();
        }
    }

    private void openCamera(){
        try {
            // Both a missing camera feature and no activity able to handle the capture intent end
            // in the same toast; exceptions are only printed.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                File imgFile = new File(tempDir, "image.jpg");
                // The capture app writes to a content URI for temp/image.jpg given out by
                // FileProvider, and the flags grant it read and write access to that URI. Each
                // shot overwrites the same file.
                Uri photoUri = FileProvider.getUriForFile(this,"com.talnodex.photowithmusic.provider",imgFile);
                Intent takePicIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePicIntent.resolveActivity(getPackageManager()) != null) {
                    takePicIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    takePicIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(takePicIntent, 2001);
                }else {
                    ToastUtil.showToast(this,"Camera not support this device.");
                }
            }else{
                ToastUtil.showToast(this,"Camera not support this device.");
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * The list is put into the result as it stands; fromCamera tells the caller where the single
     * path came from.
     */
    private void finishWithResult(boolean fromCamera){
        Intent result = new Intent();
        result.putExtra("KEY_DATA_RESULT",this.selectedPaths);
        result.putExtra("KEY_IMAGE_FROM_CAMERA",fromCamera);
        setResult(Activity.RESULT_OK,result);
        finish();
    }

    /**
     * The suffix test is case-exact on each listed form, so "a.jpg" and "a.JPG" pass but "a.Jpg"
     * does not.
     */
    public static boolean isImageFile(String fileName){
        return fileName.endsWith(".png") || fileName.endsWith(".PNG") ||
                fileName.endsWith(".jpg") || fileName.endsWith(".JPG") ||
                fileName.endsWith(".jpeg") || fileName.endsWith(".JPEG") ||
                fileName.endsWith(".gif") || fileName.endsWith(".GIF");
    }

    /**
     * Sorts in place by the lastModified time of the file at each item's getPath(), newest first,
     * because the target is compared against the source. Any throw leaves the list as far as it
     * got.
     */
    public static void sortByModifiedDate(ArrayList<MediaInfo> originalList){
        try {
            Collections.sort(originalList, new Comparator<MediaInfo>() {
                @Override
                public int compare(MediaInfo sourceMediaInfo,MediaInfo targetMediaInfo){
                    return compareMediaInfo(sourceMediaInfo,targetMediaInfo);
                }

                public int compareMediaInfo(MediaInfo sourceMediaInfo,MediaInfo targetMediaInfo){
                    File sourceFile = new File(sourceMediaInfo.getPath());
                    File targetFile = new File(targetMediaInfo.getPath());

                    Long sourceF = sourceFile.lastModified();
                    Long targetF = targetFile.lastModified();
                    return targetF.compareTo(sourceF);
                }
            });
        }catch (Throwable ignored){}
    }

    private void setProgressVisibility(int visibility){
        if (this.progressBar != null){
            try {
                this.progressBar.setVisibility(visibility);
            }catch (Throwable ignored){}
        }
    }

    private void loadAllImages() {
        setProgressVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            ArrayList<MediaInfo> items = new ArrayList<>();

            @Override
            public void run() {
                try {
                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    String[] projection = {MediaStore.Images.Media.DATA};
                    String[] requestedMimeTypes = new String[]{"image/jpeg","image/png","image/jpg"};

                    // The query fetches only the file path column for rows whose MIME type is one
                    // of the three listed values, ordered by path in descending order.
                    Cursor cursor = getContentResolver().query(uri, projection, MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE + "=? ", requestedMimeTypes, MediaStore.Images.Media.DATA + " DESC");
                    if (cursor != null && cursor.getCount() > 0){
                        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        if (column_index != -1) {
                            try {
                                ArrayList<String> listedDirectories = new ArrayList<>();
                                while (cursor.moveToNext()) {
                                    String path = cursor.getString(column_index);
                                    File file = new File(path);

                                    if (file.exists()) {
                                        // Only the first existing file met in each parent folder
                                        // creates an album entry, so each folder appears once,
                                        // represented by that file.
                                        if (!isParentListed(file.getParent(), listedDirectories) && isValidFile(file)) {

                                            listedDirectories.add(file.getParent());
                                            MediaInfo mediaInfo = new MediaInfo(file.getParentFile().getName(), path, file.getParent());
                                            items.add(mediaInfo);
                                        }
                                    }
                                }
                            }catch(Throwable e){e.printStackTrace();}
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (!items.isEmpty()) {
                        sortByModifiedDate(items);
                        // An ad placeholder goes at index 2 once there are at least two albums and
                        // AdEligibility allows it. For example, with albums [A, B, C] the list
                        // becomes [A, B, ad, C].
                        if (items.size() >= 2 && !AdEligibility.isInvalid(ActivityPickImage.this)){
                            items.add(2,albumAdItem);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                // Adapter updates must happen on the main thread, and they are skipped if the
                // activity is finishing or has been destroyed by then.
                ActivityPickImage.this.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityUtils.isFinishingOrDestroyed(ActivityPickImage.this)){
                            return;
                        }
                        // The progress bar is hidden only together with a non-empty list.
                        if (items != null && !items.isEmpty() && albumAdapter != null) {
                            setProgressVisibility(View.GONE);
                            try {
                                albumAdapter.clearItems();
                                albumAdapter.addItems(items);
                                albumAdapter.notifyDataSetChanged();
                            }catch (Throwable ignored){}
                        }
                    }
                });
            }

            // This is a linear search over the folders already taken, so each cursor row costs one
            // pass over that list.
            private boolean isParentListed(String parent, ArrayList<String> listedDirectories) {
                return !listedDirectories.isEmpty() && listedDirectories.contains(parent);
            }

            private boolean isValidFile(File file) {
                return (file != null && file.exists());
            }

        }).start();
    }


    /**
     * Lists the folder's direct image files on a background thread, sorts them, and then switches
     * the screen from albums to the grid.
     */
    private void loadFolderImages(final String folderPath){
        new Thread(new Runnable() {
            ArrayList<MediaInfo> items = new ArrayList<>();

            @Override
            public void run() {
                try {
                    File directory = new File(folderPath);
                    if (directory.isDirectory()) {
                        // Names are filtered with isImageFile, so subfolders and other file types
                        // are left out; listFiles gives null if the folder cannot be read.
                        File[] subFiles = directory.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return isImageFile(name);
                            }
                        });

                        if (subFiles != null) {
                            for (File imageFile : subFiles) {
                                String imgPath = imageFile.getAbsolutePath();
                                // The last argument marks whether this path is already among the
                                // current picks.
                                MediaInfo mediaInfo = new MediaInfo(imageFile.getName(),imgPath,imgPath,selectedPaths.contains(imgPath));
                                items.add(mediaInfo);
                            }
                            if (!items.isEmpty()) {
                                sortByModifiedDate(items);
                                // The grid ad goes at index 3 once there are at least three
                                // images, which is the start of the second row in the 3-column
                                // grid.
                                if (items.size() >= 3 && !AdEligibility.isInvalid(ActivityPickImage.this)){
                                    items.add(3,photoAdItem);
                                }
                            }
                        }
                    }
                }catch (Throwable e){}

                ActivityPickImage.this.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The adapter is refilled only for a live activity and a non-empty
                            // list, but the view switch below runs in every case.
                            if (!ActivityUtils.isFinishingOrDestroyed(ActivityPickImage.this) && items != null && !items.isEmpty() && photoAdapter != null) {
                                photoAdapter.clearItems();
                                photoAdapter.addItems(items);
                                photoAdapter.notifyDataSetChanged();
                            }
                            if (albumRecycler != null){
                                albumRecycler.setVisibility(View.GONE);
                            }
                            if (photoRecycler != null){
                                photoRecycler.setVisibility(View.VISIBLE);
                            }
                        }catch (Throwable ignored){}
                    }
                });
            }
        }).start();
    }

    /**
     * A list row that stands in for a native ad. The grid's span lookup recognises it by its type.
     */
    private class AdItem extends MediaInfo implements NativeAdItem {
        private boolean adShown;
        /**
         * On an ad view error, adShown is cleared so that the next bind may try again.
         */
        private AdLoader adListener  = new AdLoader() {
            @Override
            public void onAdViewError(AdEventType inEvent, ViewGroup parentView, String message) {
                adShown = false;
            }
        };

        @Override
        public void bindAdView(ViewGroup parentView,int pos){
            if (ActivityUtils.isFinishingOrDestroyed(ActivityPickImage.this)){
                return;
            }
            // Content is added only once, and only into an empty parent, so re-binding a recycled
            // row does not stack ad views.
            if (!adShown && parentView != null && parentView.getChildCount() == 0){
                adShown = true;
                try {
                    View nativeAdView = View.inflate(ActivityPickImage.this, R.layout.layout_adv_native_banner_view, null);
                    FrameAdLayout adContainer = nativeAdView.findViewById(R.id.parent_ad_view);
                    // isAdAllowed chooses between a() and setDefaultShimmerTimeout on the
                    // container before the template is filled and the native ad is requested into
                    // its monetize view.
                    if (ActivityPickImage.this.isAdAllowed()){
                        adContainer.a();
                    }else {
                        adContainer.setDefaultShimmerTimeout();
                    }
                    PublisherCleaner.populateTemplate(ActivityPickImage.this, adContainer.getTemplateView(),true);
                    ActivityPickImage.this.loadNativeAd(adContainer.getMonetizeView(), null, adListener);
                    parentView.addView(nativeAdView);
                }catch (Throwable e){
                    // If building the layout throws, the ad is requested straight into the row's
                    // parent view instead.
                    ActivityPickImage.this.loadNativeAd(parentView, null, adListener);
                }
            }
        }
    }

    /**
     * Holds the thumbnail and the close button of one item in the selection strip.
     */
    static class SelectedImageHolder extends BaseRecyclerAdapter.RecyclerViewHolder{
        private ImageView                       thumbView;
        private ImageView                       closeView;
        SelectedImageHolder(View sourceView){
            super(sourceView);
            this.thumbView = sourceView.findViewById(R.id.image_thumb);
            this.closeView = sourceView.findViewById(R.id.image_close);
        }
    }

    /**
     * The item list is the activity's selectedPaths itself, so positions here are indexes into
     * that list.
     */
    class SelectedImageAdapter extends BaseRecyclerAdapter {

        @Override
        public int getItemViewType(int section){
            return 0;
        }

        /**
         * Both removal and lookup go through the bounds-checked helpers below, which give null for
         * any position outside the list.
         */
        @Override
        public Object removeItem(int pos) {
            return removeSelected(pos);
        }

        @Override
        public Object getItem(int pos) {
            return getSelectedPath(pos);
        }

        SelectedImageAdapter(Context context){
            super(context);
        }

        @Override
        public int getItemCount() {
            // The count is read live from selectedPaths, which is why each change there is paired
            // with a notify call.
            return ActivityPickImage.this.selectedPaths.size();
        }

        @Override
        public BaseRecyclerAdapter.RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.image_selected_item,parent,false);
            return new SelectedImageHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {
            String thumbPath = getSelectedPath(pos);
            if (thumbPath == null || !(holder instanceof SelectedImageHolder)){
                return;
            }
            SelectedImageHolder itemHolder = (SelectedImageHolder) holder;
            // A 10% size thumbnail loads first, followed by a center-cropped bitmap from the path.
            com.bumptech.glide.Glide.with(getContext()).asBitmap().thumbnail(0.1f).load(thumbPath)
                    .apply(ImageOptions.getThumbnailOptions())
                    .apply(ImageOptions.getCenterCropTransform())
                    .into(itemHolder.thumbView);

            itemHolder.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's position is read at click time, because earlier removals shift
                    // the position this row was bound at.
                    removeSelected(holder.getAdapterPosition());
                }
            });
        }

        /**
         * Returns null for negative or too-large positions instead of throwing.
         */
        public String getSelectedPath(int itemPos) {
            if (ActivityPickImage.this.selectedPaths != null && itemPos > -1 && itemPos < ActivityPickImage.this.selectedPaths.size()) {
                return ActivityPickImage.this.selectedPaths.get(itemPos);
            }
            return null;
        }

        /**
         * Removes one pick and updates the strip, hint, badge and count, then finds the first grid
         * cell with the same path and re-binds it. The pick button level changes only when such a
         * cell is found.
         */
        public String removeSelected(int itemPos) {
            try {
                if (ActivityPickImage.this.selectedPaths != null && itemPos > -1 && itemPos < ActivityPickImage.this.selectedPaths.size()) {
                    String selectedPath = ActivityPickImage.this.selectedPaths.get(itemPos);

                    ActivityPickImage.this.selectedPaths.remove(itemPos);
                    // After the removal, the hint is shown again when nothing is left picked.
                    selectedPaths.trimToSize();
                    notifyItemRemoved(itemPos);
                    if (ActivityPickImage.this.hintText != null) {
                        hintText.setVisibility(selectedPaths.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    if (ActivityPickImage.this.badgeView != null){
                        badgeView.setText("["+selectedPaths.size()+"/"+maxImages+"]");
                    }

                    if (ActivityPickImage.this.photoAdapter != null) {
                        SelectionCount pathCount = null;
                        if (selectedPath != null) {
                            pathCount = selectionCounts.containsKey(selectedPath) ? selectionCounts.get(selectedPath) : null;
                            if (pathCount != null) {
                                // The count is lowered by one per removed occurrence. For example,
                                // a photo picked twice goes from 2 to 1 when one copy is removed.
                                pathCount.setCount(pathCount.getCount() - 1);
                            }
                        }

                        // The scan stops at the first match, so only one cell is refreshed; cells
                        // that are not MediaInfo items would fail the cast.
                        int photoCount = ActivityPickImage.this.photoAdapter.getItemCount();
                        for (int idx = 0; idx<photoCount; idx++){
                            MediaInfo gridItem = (MediaInfo) photoAdapter.getItem(idx);
                            if (gridItem != null && StringUtils.isEqual(gridItem.getImagePath(), selectedPath)){
                                photoAdapter.notifyItemChanged(idx);
                                pickButton.setImageLevel(selectedPaths.size() > 1 ? 1 : 0);
                                break;
                            }
                        }
                    }
                    return selectedPath;
                }
            }catch (Throwable ignored){}
            return null;
        }
    }
}
