// A stand-in for the giga downloader library's downloads list (that library is not served by the
// registries here): the files in the app's download folder with their sizes.
package us.shandian.giga.ui;

import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.tortatia.mutils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists each file in the app's download folder, sorted by path, as a name row over a
 * formatted-size row; an empty or unlistable folder gives a single placeholder row.
 */
public class DownloadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Map<String, String>> rows = new ArrayList<>();
        File[] files = Utils.getDownloadFolder(this).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                rows.add(row(file.getName(), Formatter.formatFileSize(this, file.length())));
            }
        }
        if (rows.isEmpty()) {
            rows.add(row("No downloaded files yet", ""));
        }
        ListView list = new ListView(this);
        list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "size"}, new int[]{android.R.id.text1, android.R.id.text2}));
        setContentView(list);
    }

    private static Map<String, String> row(String name, String size) {
        Map<String, String> row = new HashMap<>();
        row.put("name", name);
        row.put("size", size);
        return row;
    }
}
