/*
 * A dismissible panel that lets the user pick images stored on the device and send them into the
 * current editor. getContent inflates the view and wires the buttons and the folder list. It then
 * loads image paths from the media store through RxCall and fills both the image grid and a folder
 * list whose first entry holds every image. Tapping a folder calls showFolderImages, which swaps
 * the folder list for that folder's grid, and the back button reverses this through
 * showFolderList. OK passes the grid's selection to shareImages and then dismisses.
 */
package com.baidu.input.ime.smartreply.imagepick;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.AutoSendController;
import com.baidu.input.R;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ICall;
import com.baidu.input.common.rx.RxCall;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.smartreply.AbsBottomPopDelegate;
import com.baidu.input.layout.store.emoji.share.EmojiShareUtils;
import com.baidu.input.pub.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 读取手机本地图片，并展示选择给QQ、WX
 */

public class SmartReplyImagePickDelegate extends AbsBottomPopDelegate implements View.OnClickListener {

    private ImagePickList imagePickList;

    private ImageFolderList folderList;

    private View okButton;

    private View cancelButton;

    /**
     * The back button, shown by showFolderImages and hidden by showFolderList.
     */
    private View preButton;

    @Override protected View getContent() {
        View contentRoot = LayoutInflater.from(imeService)
                                    .inflate(R.layout.smart_reply_image_pick_delegate, null);
        imagePickList = (ImagePickList)contentRoot.findViewById(R.id.image_pick_list);
        folderList = (ImageFolderList)contentRoot.findViewById(R.id.image_folder_list);

        folderList.setOnItemClick(new ImageFolderList.OnFolderItemClick() {
            @Override public void onItemClick(ImageFolderItem.FolderWithThumbnail folder) {
                showFolderImages(folder);
            }
        });

        ((TextView)contentRoot.findViewById(R.id.title)).setText(imeService.getString(R.string.smart_reply_image_pick));
        okButton = contentRoot.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);
        cancelButton = contentRoot.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        preButton = contentRoot.findViewById(R.id.pre_btn);
        preButton.setOnClickListener(this);

        // A null result from loadLocalImages becomes onFail, shown as a long toast; any list, even
        // an empty one, goes to onSuc.
        RxCall.create(new ICall<List<String>>() {
            @Override public void call(Callback<List<String>> callback) {
                List<String> result = loadLocalImages();
                if(result == null){
                    callback.onFail(-1, imeService.getString(R.string.smart_replay_image_pick_get_sys_image_failed));
                } else {
                    callback.onSuc(result);
                }
            }
        }).compose(RxUtils.ioToMain()).subscribe(new Callback<List<String>>() {
            @Override public void onSuc(List<String> result) {

                // Fills the grid with every image in multi-select mode before any folder is
                // chosen.
                imagePickList.refreshAll(result, false);

                //按照文件夹分组
                ArrayList<ImageFolderItem.FolderWithThumbnail> folders = new ArrayList<>();
                HashMap<String, List<String>> map = groupByFolder(result);
                //添加本地照片到文件夹列表
                folders.add(new ImageFolderItem.FolderWithThumbnail(imeService.getString(R.string.smart_reply_local_image), result));
                // HashMap iteration order is unspecified, so the per-folder entries have no fixed
                // order; each is named by the last segment of its directory path.
                for(String path: map.keySet()){
                    folders.add(new ImageFolderItem.FolderWithThumbnail(new File(path).getName(), map.get(path)));
                }
                folderList.getImageFolderAdapter().addFolders(folders);
            }

            @Override public void onFail(int code, String message) {
                ToastUtil.showText(imeService, message, Toast.LENGTH_LONG);
            }
        });
        return contentRoot;
    }

    @Override protected void onRelease() {

    }

    /**
     * 分享给QQ、微信
     * @param paths 分享图像的文件路径
     */
    private void shareImages(List<String> paths) {

        // Does nothing unless there are paths and the editor's package is one of the two names
        // checked below; other editors get no share and no message.
        if(paths != null && !paths.isEmpty()){
            if(  Global.getEditorPackageName().equals("com.tencent.mobileqq")
              || Global.getEditorPackageName().equals("com.tencent.mm")){

                AutoSendController.startAutoSend();

                // A single image sent to the second package is committed as its file path text
                // through the input connection instead of through an intent.
                if(1 == paths.size() && Global.getEditorPackageName().equals("com.tencent.mm")){

                    Global.imeService.getSysConnection().commitText(paths.get(0), 1);

                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.SEND_MULTIPLE");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setType("image/*");
                    String className;
                    // Looks for an image SEND_MULTIPLE handler inside the editor's own package.
                    // When none is found, a toast names the app, with the label chosen by which
                    // package matched.
                    if((className = EmojiShareUtils.findActivityName(imeService, intent,
                            Global.getEditorPackageName())) == null || TextUtils.isEmpty(className)) {
                        ToastUtil.showText(imeService, String.format(imeService.getString(R.string.smart_reply_no_application), Global.getEditorPackageName().equals("com.tencent.mobileqq")?"QQ":"微信"), Toast.LENGTH_LONG);
                    } else {
                        ArrayList<Uri> uris = new ArrayList<>();
                        File file;
                        for(String p: paths){
                            file = new File(p);
                            // Files deleted since loading are dropped, so the stream can hold
                            // fewer URIs than there were selected paths.
                            if(file.exists()){
                                uris.add(Uri.fromFile(file));
                            }
                        }
                        intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                        intent.setClassName(Global.getEditorPackageName(), className);
                        // Starting an activity from a context that is not an activity requires
                        // this flag.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        imeService.startActivity(intent);
                    }
                }
            }
        }
    }

    private List<String> loadLocalImages(){
        List<String> result = null;
        List<String> list = new ArrayList<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver resolver = imeService.getContentResolver();
        // Only JPEG and PNG rows are returned, newest modified first; this order carries into the
        // grid and into each folder group.
        Cursor cursor = resolver.query(uri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
            + MediaStore.Images.Media.MIME_TYPE + "=?", new String[] { "image/jpeg", "image/png" },
            MediaStore.Images.Media.DATE_MODIFIED + " DESC");

        // An empty or null cursor returns null, which the caller reports as failure. A non-empty
        // cursor whose files no longer exist returns an empty list instead.
        if(cursor != null && cursor.getCount() > 0){
            while(cursor.moveToNext()){
                //根据列名取得列索引
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if(new File(path).exists()){
                    list.add(path);
                }
            }
            cursor.close();
            result = list;
        } else if(cursor != null){
            cursor.close();
        }

        return result;
    }

    //将照片路径按照文件夹分组
    private HashMap<String, List<String>> groupByFolder(List<String> paths){
        // Keys are the parents' absolute paths. Empty paths, missing files and repeats within a
        // folder are skipped, and input order is kept: /a/b/1.jpg, /a/b/2.jpg and /a/c/3.png give
        // /a/b with two paths and /a/c with one.
        HashMap<String, List<String>> imageMap = new HashMap<>();
        for(final String path: paths){
            if(!TextUtils.isEmpty(path)){
                File imageFile = new File(path);
                if(imageFile.exists()){
                    String folder = imageFile.getParentFile().getAbsolutePath();
                    if(imageMap.containsKey(folder)){
                        List<String> imageA = imageMap.get(folder);
                        if(!imageA.contains(path)){
                            imageA.add(path);
                        }
                    } else {
                        imageMap.put(folder, new ArrayList<String>(){{add(path);}});
                    }
                }
            }
        }
        return imageMap;
    }

    /*--------------------------------点击事件---------------------------------*/

    private void showFolderImages(ImageFolderItem.FolderWithThumbnail folder){


        if(imagePickList != null){
            imagePickList.setVisibility(View.VISIBLE);
            // refreshAll replaces the grid's adapter, so images picked in an earlier folder are no
            // longer selected.
            imagePickList.refreshAll(folder.thumbPaths, false);
        }

        if(folderList != null){
            folderList.setVisibility(View.GONE);
        }

        if(okButton != null){
            ((LinearLayout.LayoutParams)okButton.getLayoutParams()).weight = 1f;
            // Setting the weight field alone does not trigger a relayout, so requestLayout applies
            // it. The cast requires the button's parent to be a LinearLayout.
            okButton.requestLayout();
        }

        if(preButton != null){
            preButton.setVisibility(View.VISIBLE);
        }
    }

    private void showFolderList(){
        if(imagePickList != null){
            imagePickList.setVisibility(View.GONE);
        }

        if(folderList != null){
            folderList.setVisibility(View.VISIBLE);
        }

        if(okButton != null){
            ((LinearLayout.LayoutParams)okButton.getLayoutParams()).weight = 0;
            // Undoes the stretch that showFolderImages gave the OK button.
            okButton.requestLayout();
        }

        if(preButton != null){
            preButton.setVisibility(View.GONE);
        }
    }

    @Override public void onClick(View view) {
        switch (view.getId()){

            case R.id.ok_btn: {
                if (imagePickList != null) {
                    // Shares whatever the grid currently holds as selected, then dismisses even
                    // when nothing was selected or sent.
                    shareImages(imagePickList.getSelectPaths());
                }
                dismiss();
                break;
            }

            case R.id.cancel_btn: {
                dismiss();
                break;
            }

            case R.id.pre_btn: {
                // Leaves the grid's adapter as it is, so selections stay until another folder is
                // opened.
                showFolderList();
                break;
            }

            default: break;
        }
    }
}
