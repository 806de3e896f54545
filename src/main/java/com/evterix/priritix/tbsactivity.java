/*
 * Shows a local file in a TBS reader view with a tilted text watermark drawn over it. onCreate
 * reads the file path and the watermark text from the intent extras, puts the reader inside the
 * tbsView frame, and sets the watermark as that frame's foreground so it draws above the reader.
 * The file is opened only when preOpen accepts its extension, and onDestroy stops the reader.
 */
package com.evterix.priritix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

//用 TBS 阅读器显示文件（office 文档、pdf、txt 等），上面覆盖水印
public class tbsactivity extends Activity implements TbsReaderView.ReaderCallback {

    private TbsReaderView mTbsReaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by name through MResource, not through a generated
        // R class.
        setContentView(MResource.getIdByName(this, "layout", "activity_tbs"));
        String filePath = getIntent().getStringExtra("filePath");
        String watermark = getIntent().getStringExtra("watermark");

        FrameLayout tbsView = findViewById(MResource.getIdByName(this, "id", "tbsView"));
        mTbsReaderView = new TbsReaderView(this, this);
        tbsView.addView(mTbsReaderView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        tbsView.setForeground(new WaterMarkBg(this, watermark, -30, 14));

        // The reader needs a writable temp folder under the cache dir; mkdirs returns false when
        // the folder already exists, and that result is ignored.
        File tempPath = new File(getCacheDir(), "TbsReaderTemp");
        tempPath.mkdirs();
        Bundle bundle = new Bundle();
        bundle.putString(TbsReaderView.KEY_FILE_PATH, filePath);
        bundle.putString(TbsReaderView.KEY_TEMP_PATH, tempPath.getPath());
        //没有 X5 内核时 preOpen 返回 false，界面仍然显示水印
        if (mTbsReaderView.preOpen(getFileType(filePath), false)) {
            mTbsReaderView.openFile(bundle);
        }
    }

    /**
     * Takes the text after the last dot and lowercases it, so "/data/Report.PDF" gives "pdf"; a
     * path with no dot gives "".
     */
    private String getFileType(String filePath) {
        int pos = filePath.lastIndexOf('.');
        return pos > -1 ? filePath.substring(pos + 1).toLowerCase() : "";
    }

    /**
     * No reader callback actions are handled.
     */
    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reader view made in onCreate is stopped as the activity goes away.
        mTbsReaderView.onStop();
    }
}
