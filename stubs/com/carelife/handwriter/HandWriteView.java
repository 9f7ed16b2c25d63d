// Stand-in for the handwriting view library.
package com.carelife.handwriter;

public class HandWriteView extends android.view.View {
}
