/*
 * Bottom popup for picking one local JPEG or PNG. When its content is created, it checks storage
 * permission and queries MediaStore on the IO executor. It then builds an all-images entry plus
 * one entry per parent directory. Tapping a folder swaps the folder list for the image list and
 * shows the back button; back reverses this. OK hands the first selected path (or null) to the
 * callback, and cancel hands null, then the popup is dismissed.
 */
package com.baidu.input.ime.aremotion;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxCall;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.type.ar.armake.callbacks.IPickImage;
import com.baidu.input.cocomodule.aradapter.IPickImageCallBack;
import com.baidu.input.ime.smartreply.AbsBottomPopDelegate;
import com.baidu.input.ime.smartreply.imagepick.ImageFolderItem;
import com.baidu.input.ime.smartreply.imagepick.ImageFolderList;
import com.baidu.input.ime.smartreply.imagepick.ImagePickList;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImeARImagePickerDelegate extends AbsBottomPopDelegate implements View.OnClickListener, IPickImage, ImageFolderList.OnFolderItemClick {
    private ImageFolderList folderList;
    private ImagePickList imagePickList;
    private View cancelButton;
    private View okButton;
    private View prevButton;
    private IPickImageCallBack callback;
    @Override
    protected void onRelease() {

    }

    private void initViews(View contentView) {
        imagePickList = (ImagePickList) contentView.findViewById(R.id.image_pick_list);
        folderList = (ImageFolderList) contentView.findViewById(R.id.image_folder_list);
        folderList.setOnItemClick(this);

        ((TextView) contentView.findViewById(R.id.title)).setText(imeService.getString(R.string.smart_reply_image_pick));
        okButton = contentView.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);
        cancelButton = contentView.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        prevButton = contentView.findViewById(R.id.pre_btn);
        prevButton.setOnClickListener(this);

        // The producer runs on the calling thread. With permission it queries on the IO executor.
        // Without it, it requests the permission with code 10010 and calls neither onSuc nor
        // onFail.
        RxCall.<List<String>>create(
                callback -> {
                    boolean hasStorage = PermissionUtils.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
                    if (hasStorage) {
                            RxUtils.ioExecutor().submit(() -> {
                                List<String> images = queryLocalImages();
                                // Null stands for every failure case of queryLocalImages,
                                // including finding no images, and leads to a failure toast.
                                if (images == null) {
                                    callback.onFail(-1, imeService.getString(R.string.smart_replay_image_pick_get_sys_image_failed));
                                } else {
                                    callback.onSuc(images);
                                }
                            });
                    } else {
                       PermissionManager.getInstance().requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 10010, null, true);
                }
            }).callbackOn(RxUtils.callbackExecutor()).subscribe(

            new Callback<List<String>>() {

            @Override
            public void onSuc(List<String> data) {
                buildFolders(data);
            }

            @Override
            public void onFail(int code, final String msg) {
                RxUtils.mainExecutor().execute(() -> ToastUtil.showText(imeService, msg, Toast.LENGTH_LONG));
            }

            public void buildFolders(List<String> totalImages) {
                // The image list first shows every image, before any folder is chosen.
                folderList.post(() -> imagePickList.refreshAll(totalImages, true));
                List<ImageFolderItem.FolderWithThumbnail> folders = new ArrayList<>();
                HashMap<String, List<String>> imageGroups = groupByFolder(totalImages);
                // The combined entry always comes first. Directory entries follow in HashMap
                // iteration order, which is not sorted.
                folders.add(new ImageFolderItem.FolderWithThumbnail(imeService.getString(R.string.smart_reply_local_image), totalImages));
                for (String key : imageGroups.keySet()) {
                    List<String> images = imageGroups.get(key);
                    // Labels use only the directory's last name segment, so two directories both
                    // named x show the same label.
                    folders.add(new ImageFolderItem.FolderWithThumbnail(new File(key).getName(), images));
                }
                folderList.post(() -> folderList.getImageFolderAdapter().addFolders(folders));
            }
        });
    }

    @Override
    public void onItemClick(ImageFolderItem.FolderWithThumbnail folder) {
        showImageList(folder);
    }

    /**
     * Returns paths of existing JPEG and PNG files, newest modified first. It returns null, not an
     * empty list, when the cursor is null, has no rows, or reading throws a RuntimeException.
     */
    private List<String> queryLocalImages() {
        List<String> list = new ArrayList<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = imeService.getContentResolver().query(uri, null, "mime_type=? or mime_type=?", new String[]{"image/jpeg", "image/png"}, "date_modified DESC");
            if (cursor != null && cursor.getCount() > 0) {
                try {
                while (cursor.moveToNext()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if the DATA column is
                    // absent, which the RuntimeException handler below catches.
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    if (path != null && new File(path).exists()) {
                         list.add(path);
                     }
                }
                } catch (RuntimeException e) {
                    list = null;
                } finally {
            cursor.close();
                }
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                list = null;
            }
        return list;
    }

    /**
     * Groups paths by absolute parent directory and skips empty paths, missing files and repeats
     * within a folder. For example, /a/x.jpg and /a/y.png both land under key /a.
     */
    private HashMap<String, List<String>> groupByFolder(List<String> localImages) {
        HashMap<String,List<String>> imageGroups = new HashMap<>();
        for (String path : localImages) {
            if (!TextUtils.isEmpty(path)) {
                File imageFile = new File(path);
                if (imageFile.exists()) {
                    String parentName = imageFile.getParentFile().getAbsolutePath();
                    if (imageGroups.containsKey(parentName)) {
                        List<String> folderImages = imageGroups.get(parentName);
                        if (!folderImages.contains(path)) {
                            folderImages.add(path);
                        }
                    } else {
                        // The instance initializer simply starts the new list with this first
                        // path.
                        imageGroups.put(parentName, new ArrayList<String>() {
                            {
                                add(path);
                            }
                        });
                    }

                }

            }
        }
        return imageGroups;
    }

    /**
     * Switches to image mode. The OK button gets weight 1 to share the bar with the now visible
     * back button, and showFolderList resets the weight to 0.
     */
    private void showImageList(ImageFolderItem.FolderWithThumbnail folder) {
        if (imagePickList != null) {
            imagePickList.setVisibility(View.VISIBLE);
            imagePickList.refreshAll(folder.thumbPaths, true);
        }
        if (folderList != null) {
            folderList.setVisibility(View.GONE);
        }
        if (okButton != null) {
            ((LinearLayout.LayoutParams)okButton.getLayoutParams()).weight = 1;
            okButton.requestLayout();
        }
        if (prevButton != null) {
            prevButton.setVisibility(View.VISIBLE);
        }
    }

    private void showFolderList() {
        if (imagePickList != null) {
            imagePickList.setVisibility(View.GONE);
        }
        if (folderList != null) {
            folderList.setVisibility(View.VISIBLE);
        }
        if (okButton != null) {
            ((LinearLayout.LayoutParams)okButton.getLayoutParams()).weight = 0;
            okButton.requestLayout();
        }
        if (prevButton != null) {
            prevButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn :
                if (callback!=null) {
                    callback.setImagePath(null);
                }
                dismiss();
                break;
            case R.id.ok_btn :
                // If the pick list was never found, OK does nothing and the popup stays open.
                if (imagePickList !=null) {
                    List<String> results = imagePickList.getSelectPaths();
                    String imagePath = null;
                    // Only the first selection is used. With none, a toast warns, but null is
                    // still reported and the popup still closes.
                    if (results!=null && results.size() > 0) {
                        imagePath = results.get(0);
                    } else {
                        ToastUtil.showTextRes(imeService, R.string.aremoji_no_image_pick, Toast.LENGTH_LONG);
                    }
                    if (callback !=null) {
                        callback.setImagePath(imagePath);
                    }
                    dismiss();
                }
                break;
            case R.id.pre_btn :
                showFolderList();
                break;
        }

    }

    @Override
    protected void onContentClicked() {
        if (callback != null) {
            callback.setImagePath(null);
        }
    }

    public void setCallback(IPickImageCallBack callback) {
        this.callback = callback;
    }

    @Override
    protected View getContent() {
        // Each call inflates a fresh view, wires its buttons and starts a new image query.
        View root = LayoutInflater.from(imeService).inflate(R.layout.view_ime_ar_image_picker, null, false);
        initViews(root);
        return root;
    }
}
