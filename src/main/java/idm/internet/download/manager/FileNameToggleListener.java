/*
 * Swaps the file name shown in a FileNameView between a download's alternate and default names
 * when a view is clicked. The choice depends on a checkbox's state at that moment.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.FileNameView;

import android.view.View;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;

public class FileNameToggleListener implements View.OnClickListener {

    public final Downloader downloader;
    public final CheckBox checkBox;
    public final FileNameView fileNameView;
    public final DownloadInfo info;

    public FileNameToggleListener(Downloader downloader, CheckBox checkBox,
                                  FileNameView fileNameView, DownloadInfo info) {
        this.downloader = downloader;
        this.checkBox = checkBox;
        this.fileNameView = fileNameView;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        // The checkbox is read on every click, so the name always follows its current state.
        // Checked shows getAltFileName and unchecked shows getDefaultFileName. Nothing else on the
        // DownloadInfo or the view changes.
        if (checkBox.isChecked())
            fileNameView.setFileName(info.getAltFileName());
        else
            fileNameView.setFileName(info.getDefaultFileName());
    }
}
