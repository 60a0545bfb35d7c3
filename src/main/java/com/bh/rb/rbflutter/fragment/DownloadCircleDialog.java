package com.bh.rb.rbflutter.fragment;

import androidx.fragment.app.DialogFragment;

/**
 * 版本升级时的下载进度框
 */
public class DownloadCircleDialog extends DialogFragment {
}
