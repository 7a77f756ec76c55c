/*
 * Hosts the main screen: a toolbar, a ViewPager of eight device-info fragments, and a TabLayout
 * whose tabs each get a custom icon-and-title view. onCreate fills the pager first, then binds the
 * tabs to it, then decorates each tab by looking up its title in a title-to-drawable map. The
 * options menu opens the about screen or the store page, or starts a PDF export. The export checks
 * storage permission, writes the General and Display fragments' info lists into a PDF with iText,
 * and then opens the file in a viewer. The general and display fragment fields are shared between
 * pager setup and export.
 */
package com.pelvivik.androidinfo;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.pelvivik.androidinfo.pojo.Info;
import com.pelvivik.androidinfo.tabs.AppsFragment;
import com.pelvivik.androidinfo.tabs.BatteryFragment;
import com.pelvivik.androidinfo.tabs.CameraFragment;
import com.pelvivik.androidinfo.tabs.DisplayFragment;
import com.pelvivik.androidinfo.tabs.FeaturesFragment;
import com.pelvivik.androidinfo.tabs.GeneralFragment;
import com.pelvivik.androidinfo.tabs.MemoryFragment;
import com.pelvivik.androidinfo.tabs.SystemFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabActivity extends AppCompatActivity {

    private static final String TAG = "TabActivity";

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to resume the
     * export.
     */
    private static final int EXTERNAL_STORAGE_WRITE_REQUEST_CODE = 101;

    private ViewPager viewPager;

    private TabLayout tabLayout;

    /**
     * Kept as fields so createPdf reads the same instances the pager shows; they are created
     * lazily by getGeneralFragment and getDisplayFragment.
     */
    private GeneralFragment generalFragment;

    private DisplayFragment displayFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);

        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager=findViewById(R.id.viewpager);
        // The adapter must be set before setupWithViewPager, because the tabs are built from the
        // adapter's page titles. setupTabIcons runs last, since the tabs exist only after that
        // binding.
        setupViewPager(viewPager);

        tabLayout=findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();


    }

    private void setupTabIcons() {
        Map<String, Integer> tabDrawablesMap = getDrawableMap();

        // Tab text comes from the adapter titles, which are the same strings used as keys in
        // getDrawableMap. Each title therefore finds its icon.
        for( int i = 0; i < tabLayout.getTabCount(); i++ ) {
            TabLayout.Tab tab =  tabLayout.getTabAt(i);
            if(tab != null) {
                // Inflated with no parent because setCustomView attaches the view to the tab.
                LinearLayout v = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_tab_title_text, null);

                TextView title = v.findViewById(R.id.tabContent);
                title.setText(tab.getText());

                ImageView icon=v.findViewById(R.id.tabIcon);
                // Unboxing the Integer would throw if a tab title had no entry in the map, so any
                // new tab needs a matching map entry.
                int drawable = tabDrawablesMap.get(String.valueOf(tab.getText()));
                icon.setImageResource(drawable);

                tab.setCustomView(v);
            }
        }
    }

    private Map<String, Integer> getDrawableMap() {
        // Sized for the eight tab entries added below.
        Map<String, Integer> map = new HashMap<>(8);
        map.put(getString(R.string.tab_general),R.drawable.ic_phone);
        map.put(getString(R.string.tab_display),R.drawable.ic_display);
        map.put(getString(R.string.tab_battery),R.drawable.ic_battery);
        map.put(getString(R.string.tab_system),R.drawable.ic_system);
        map.put(getString(R.string.tab_memory),R.drawable.ic_storage);
        map.put(getString(R.string.tab_camera),R.drawable.ic_camera);
        map.put(getString(R.string.tab_apps),R.drawable.ic_apps);
        map.put(getString(R.string.tab_features),R.drawable.ic_feature);
        return map;
    }

    private void setupViewPager(ViewPager viewPager) {
         ViewPagerAdapter adapter=new ViewPagerAdapter(getSupportFragmentManager());

         // Tab order follows the order of these calls. General and Display go through the getters
         // so the export later reads the instances that are displayed.
         adapter.addFragment(getGeneralFragment(),getString(R.string.tab_general));
         adapter.addFragment(getDisplayFragment(),getString(R.string.tab_display));
         adapter.addFragment(new BatteryFragment(),getString(R.string.tab_battery));
         adapter.addFragment(new SystemFragment(),getString(R.string.tab_system));
         adapter.addFragment(new MemoryFragment(),getString(R.string.tab_memory));
         adapter.addFragment(new CameraFragment(),getString(R.string.tab_camera));
          adapter.addFragment(new AppsFragment(),getString(R.string.tab_apps));
          adapter.addFragment(new FeaturesFragment(),getString(R.string.tab_features));


         viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each handled item returns true to consume the event; any other item goes to the
        // superclass.
        if(id == R.id.action_about){
            startActivity(new Intent(getApplicationContext(),AboutActivity.class));
            return true;
        }
        if(id == R.id.action_rate_this_app){
            rateThisApp();
            return true;
        }
        if(id == R.id.action_export){
            export();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts an intent to rate the app in the play store
     */
    private void rateThisApp() {
        try {
            // If no app handles the market scheme, startActivity throws ActivityNotFoundException
            // and the web store page is opened instead.
            startActivity(rateIntentForUrl("market://details"));
        } catch (ActivityNotFoundException e) {
            startActivity(rateIntentForUrl("https://play.google.com/store/apps/details"));
        }
    }

    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        flags |= Intent.FLAG_ACTIVITY_NO_HISTORY;
        intent.addFlags(flags);
        return intent;
    }


    /**
     * Holds fragments and titles in two parallel lists indexed by page position; getItem, getCount
     * and getPageTitle all read these lists.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        private ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Adds to both lists together so their sizes stay equal. It must be called before the
         * adapter is given to the ViewPager.
         */
        private void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Creates the fragment once and then returns the same instance on every later call.
     */
    private GeneralFragment getGeneralFragment() {
        if(generalFragment == null){
            generalFragment = new GeneralFragment();
        }
        return generalFragment;
    }

    private DisplayFragment getDisplayFragment() {
        if(displayFragment == null){
            displayFragment = new DisplayFragment();
        }
        return displayFragment;
    }

    /**
     * Writes the PDF in order: the file and writer, then open, the app title, the General section,
     * and the Display section, each section with its own table. Any exception shows a failure
     * toast and returns. The finally block still closes the document on both paths.
     */
    private void createPdf() {
        Document pdfDocument = new Document();

        try {

            LineSeparator ls = new LineSeparator();
            // Black with alpha 10 out of 255, which gives a faint divider line.
            ls.setLineColor(new BaseColor(0, 0, 0,10));
            File pdfFile = new File(getPdfDirPath(), getPdfFileName());
            PdfWriter.getInstance(pdfDocument, new FileOutputStream(pdfFile));
            pdfDocument.open();
            pdfDocument.setPageSize(PageSize.A4);
            pdfDocument.addCreationDate();

            Font appNameFont = new Font(Font.FontFamily.COURIER, 50, Font.BOLD, BaseColor.BLACK);
            Paragraph appNameParagraph = new Paragraph(getString(R.string.app_name), appNameFont);
            appNameParagraph.setAlignment(Element.ALIGN_CENTER);
            pdfDocument.add(appNameParagraph);
            pdfDocument.add(new Chunk(ls));
            // An empty paragraph used as vertical spacing after the separator.
            pdfDocument.add(new Paragraph(""));

            Font headerFont = new Font(Font.FontFamily.COURIER, 34, Font.NORMAL, BaseColor.BLACK);
            Paragraph generalHeader = new Paragraph(getString(R.string.tab_general), headerFont);
            generalHeader.setAlignment(Element.ALIGN_LEFT);
            pdfDocument.add(generalHeader);
            pdfDocument.add(new Chunk(ls));
            pdfDocument.add(new Paragraph(""));

            // Relative column widths: titles take one third of the table width and values two
            // thirds.
            float[] columnWidths = new float[]{50,100};
            PdfPTable table=new PdfPTable(columnWidths);
            table.setHorizontalAlignment(20);
            // Reads the list from the fragment held by the pager; an exception thrown here is
            // caught below and reported as a failed export.
            List<Info> generalInfoList = generalFragment.getGeneralInfoList();

            // Each Info adds a title cell and then a value cell. With two columns, each pair forms
            // one row.
            for(Info info : generalInfoList){
                table.addCell(new PdfPCell(new Phrase(info.getTitle())));
                table.addCell(new PdfPCell(new Phrase(info.getValue())));
            }
            pdfDocument.add(table);

            pdfDocument.add(new Chunk(ls));

            pdfDocument.add(new Paragraph(""));

            Paragraph displayHeader = new Paragraph(getString(R.string.tab_display), headerFont);
            displayHeader.setAlignment(Element.ALIGN_LEFT);
            pdfDocument.add(displayHeader);
            pdfDocument.add(new Chunk(ls));
            pdfDocument.add(new Paragraph(""));

            PdfPTable table2=new PdfPTable(columnWidths);
            table2.setHorizontalAlignment(20);
            List<Info> displayInfoList = displayFragment.getDisplayInfoList();

            for(Info info : displayInfoList){
                table2.addCell(new PdfPCell(new Phrase(info.getTitle())));
                table2.addCell(new PdfPCell(new Phrase(info.getValue())));
            }
            pdfDocument.add(table2);

            Toast.makeText(this, "PDF exported successfully.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG,"Error occur in createPdf method.", e);
            Toast.makeText(this, "Failed to export PDF.", Toast.LENGTH_SHORT).show();
            return;
        }finally {
            // Closing the document finishes writing the PDF to the file, so viewPdf must run only
            // after this.
            pdfDocument.close();
        }
        // Reached only after a successful export. viewPdf shows its own toast if the file cannot be
        // opened.
        viewPdf();
    }

    private void export(){
        // On API 23 and above, write access is a runtime permission. If it is denied, the request
        // is made and the export continues in onRequestPermissionsResult. Below API 23 the
        // permission is granted at install time, so the export runs directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (result == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_WRITE_REQUEST_CODE);
            } else {
                createPdf();
            }
        } else {
            createPdf();
        }
    }

    private void viewPdf(){
        try {
            // Rebuilds the same path that createPdf wrote to, because both use getPdfDirPath and
            // getPdfFileName.
            File file = new File(getPdfDirPath(), getPdfFileName());
            Intent intent;
            // On API 24 and above, a FileProvider content URI with the authority packageName +
            // ".provider" and a read grant is used. Older versions pass a file URI with an
            // explicit PDF MIME type. Any failure, such as no viewer app, shows the toast below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = FileProvider.getUriForFile(
                    this,
                    getPackageName() + ".provider",
                    file);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(fileUri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }else {
                Uri path = Uri.fromFile(file);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(intent);
        } catch (Exception e) {
           Toast.makeText(this, "Can't read pdf file", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the export request is handled. A denied or cancelled request leaves the export
        // undone and shows nothing.
        switch (requestCode) {
            case EXTERNAL_STORAGE_WRITE_REQUEST_CODE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                   createPdf();
                }
                break;
        }
    }
    private File getPdfDirPath(){
        // Uses <external storage>/<app name>/pdf/ when external storage is mounted, and otherwise
        // the same subpath under the data directory. The folder is created if it does not exist
        // yet.
        File pdfDir = null;
            String externalStorageState = Environment.getExternalStorageState();
            //check external storage exist or not
            if(Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
                 pdfDir =
                        new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name)+ File.separator + "pdf" + File.separator);
            } else {
                pdfDir = new File (Environment.getDataDirectory() +
                        File.separator +
                        getString(R.string.app_name) +
                        File.separator +
                        "pdf" +
                        File.separator);
            }
            if(!pdfDir.exists()){
                pdfDir.mkdirs();
            }
        return pdfDir;
    }

    /**
     * The name depends only on the app name, so every export writes to the same file and replaces
     * the previous one.
     */
    private String getPdfFileName(){
        return getString(R.string.app_name) + ".pdf";
    }
}
