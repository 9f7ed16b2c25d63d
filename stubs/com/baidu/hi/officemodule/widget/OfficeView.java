// Stand-in for the office/PDF document viewer SDK; shows documents as plain views.
package com.baidu.hi.officemodule.widget;

public class OfficeView extends android.widget.FrameLayout {
}
