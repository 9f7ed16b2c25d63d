/*
 * Wraps the category list the server sends under the "list" key and defines each category entry,
 * which can be built from JSON, restored by Java serialization, or passed through an Android
 * Parcel. A Parcel carries only id and name, so an entry read back from one has zero sort, parent,
 * level and cate and a null thumbnail. createRecommendCategory builds a local entry with id 0, the
 * value ARMaterial.matchesCategory answers with its recommended flag.
 */
package com.baidu.input.emotion.type.ar.armake.material;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.util.Global;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 对应ar素材分类
 */
public class ARMaterialCategroyList implements Serializable {
    private static final long serialVersionUID = 191953401587715924L;

    @SerializedName("list")
    private ArrayList<ARMaterialCategroy> list;

    public ArrayList<ARMaterialCategroy> getList() {
        // Returns the field itself, which is null when the JSON had no "list" key.
        return list;
    }

    public static class ARMaterialCategroy implements Parcelable, Serializable{
        private static final long serialVersionUID = 657273411368591632L;

        /**
         * The name is read from a string resource, so the app context must already be set; sort 0
         * and level 1 are fixed for this local entry.
         */
        public static ARMaterialCategroy createRecommendCategory() {
            ARMaterialCategroy categroy = new ARMaterialCategroy();
            categroy.id = 0;
            categroy.name = Global.getAppContext().getString(R.string.ar_recommand_categroy);
            categroy.sort = 0;
            categroy.thumbPath = null;
            categroy.parent = 0;
            categroy.level = 1;
            categroy.cate = 1;

            return categroy;
        }
        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;
        @SerializedName("sort")
        private int sort;
        @SerializedName("thumbnails")
        private String thumbPath;
        @SerializedName("parent")
        private int parent;
        @SerializedName("level")
        private int level;
        @SerializedName("cate")
        private int cate;

        /**
         * Reads in the order writeToParcel writes, id then name, so the two methods must change
         * together.
         */
        protected ARMaterialCategroy(Parcel in) {
            id = in.readInt();
            name = in.readString();
        }

        public ARMaterialCategroy() {}

        public static final Creator<ARMaterialCategroy> CREATOR = new Creator<
            ARMaterialCategroy>() {
            @Override
            public ARMaterialCategroy createFromParcel(Parcel in) {
                return new ARMaterialCategroy(in);
            }

            @Override
            public ARMaterialCategroy[] newArray(int size) {
                return new ARMaterialCategroy[size];
            }
        };

        public int getSort() {
            return sort;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        public int getParent() {
            return parent;
        }

        public int getCate() {
            return cate;
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no special objects such as file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
        }
    }

}
