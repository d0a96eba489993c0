package com.android.tlkj.wuyou.ui.activity;

/**
 * A post's picture (extra "url") at full size: the same screen as a note's picture.
 */
public class LinqPhotoViewActivity extends ShowImageActivity {
}
