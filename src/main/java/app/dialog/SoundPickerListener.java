/*
 * Lets a SoundSettingsFragment start either its system ringtone picker or a document picker
 * limited to audio types. The positive button closes the dialog without saving anything.
 */
package app.dialog;

import android.content.Intent;

/**
 * SoundSettingsFragment 复合监听器
 * 同时实现 PositiveListener（关闭）+ ItemSelectListener（选源）。
 *
 * 角色：
 *   PositiveListener —— 直接关闭 Dialog，不保存任何内容
 *   ItemSelectListener —— 选择音效来源
 *                          索引 0 = 系统铃声选择器，索引 1 = 本地音频文件选择器，其它 = 不处理
 */
public final class SoundPickerListener implements AlertDialogFragment.PositiveListener, AlertDialogFragment.ItemSelectListener {
    public final SoundSettingsFragment fragment;

    public SoundPickerListener(SoundSettingsFragment fragment) { this.fragment = fragment; }

    @Override
    public final void onPositive() {
        // 不保存，直接关闭
        fragment.dismissDialog();
    }

    @Override
    public final void onItemSelected(int index) {
        if (index == 0) {
            // 选择音效来源：0 = 系统铃声
            fragment.pickSoundEffect();
            return;
        }
        if (index == 1) {
            // 选择音效来源：1 = 本地文件
            Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
            intent.setType("audio/*");  // 只显示音频文件
            // Request code 2000 routes the result to the branch of
            // SoundSettingsFragment.onActivityResult that takes a persistable grant, reads the
            // file name and sends message 2.
            fragment.startActivityForResult(Intent.createChooser(intent, null), 2000);
        }
    }
}
