/*
 * Shows a PDF one page at a time and reads the text of the current page aloud through the platform
 * text-to-speech engine. On its first start, initRenderer copies the file named by the "path"
 * extra into the cache, and renderPage draws page zero as a bitmap. Page buttons, the refresh
 * action and the go-to-page dialog all move through renderPage, which keeps exactly one page open
 * and sets which buttons are enabled. The speak action parses the same cached copy with PdfBox and
 * extracts only the page renderPage last opened, so a page must be rendered before speaking. The
 * settings dialog stores pitch and speed as whole numbers that speaks applies as tenths.
 */
package com.pelvefen.newu.texttovoice;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.speech.tts.TextToSpeech;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.tom_roush.pdfbox.io.RandomAccessBufferedFileInputStream;
import com.tom_roush.pdfbox.pdfparser.PDFParser;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Main2Activity extends AppCompatActivity {

    /**
     * Created in onCreate, stopped in pause and onStop, and shut down in onDestroy, after which it
     * cannot be used again.
     */
    private TextToSpeech ttsobject;
    private ImageView imagepdf;
    private PhotoViewAttacher mAttacher;
    private Button btnPrevPage;
    private Button btnNextPage;
    /**
     * Built over a read-only descriptor for the cached copy; it stays null when initRenderer
     * fails.
     */
    private PdfRenderer renderer;
    /**
     * The single page held open by renderer; renderPage closes it before opening another, and
     * speaks reads its index.
     */
    private PdfRenderer.Page currentPage;
    private ParcelFileDescriptor parcelFileDescriptor;
    private SeekBar pitchseek;
    private SeekBar speedseek;
    private EditText etext;
    private Button button3;
    private ScaleGestureDetector SGD;
    public SharedPreferences sharedPreferences;
    private Button btnGoToPage;
    private Matrix matrix = new Matrix();
    private float scale = 1f;
    /**
     * Seek bar progress values counted in tenths, so the default 10 gives pitch and rate 1.0 when
     * speaks applies them.
     */
    private int pitchRate = 10;
    private int speedrate = 10;

    public void pause(View view) {
        // stop discards both the utterance being spoken and any queued ones.
        ttsobject.stop();
    }
    @Override
    protected void onStop() {
        super.onStop();
        ttsobject.stop();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onPause() {
        // The page, descriptor and renderer are released only when the activity is finishing. The
        // page is closed first because the renderer must outlive its open page.
        // The renderer is null when the file could not be opened.
        if (this.isFinishing() && this.renderer != null) {
            if (this.currentPage != null) {
                this.currentPage.close();
            }
            try {
                this.parcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.renderer.close();
        }
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        ttsobject.shutdown();
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void speaks(View view) {


        // Converts the stored tenths into the engine's scale, so a progress of 15 gives 1.5.
        ttsobject.setPitch(pitchRate / 10f);
        ttsobject.setSpeechRate(speedrate / 10f);


        // This is the copy initRenderer wrote, and the whole file is parsed again on every press,
        // which is why the start toast asks the user to wait.
        File myFile =  new File(getCacheDir() + "/tempPdf.pdf");

        try {
            PDFParser parser = new PDFParser(new RandomAccessBufferedFileInputStream(new FileInputStream(myFile)));
            parser.parse();
            PDFTextStripper pdfStripper = new PDFTextStripper();
            // This document owns the parser's file stream, so closing it closes the file too.
            PDDocument pdDoc = parser.getPDDocument();
            // PdfRenderer counts pages from zero and the stripper from one, so index 2 sets both
            // start and end to page 3 and only that page is extracted.
            pdfStripper.setStartPage(currentPage.getIndex() + 1);
            pdfStripper.setEndPage(currentPage.getIndex() + 1);
            String str = pdfStripper.getText(pdDoc);
            pdDoc.close();
            Log.i("p",Integer.toString(currentPage.getIndex()));

           // A result of white space alone (the page's line separator) means the page yielded no
           // extractable text, such as a page made only of images, so nothing is spoken.
           if(str.trim().isEmpty()){
               Log.i("parsed",str);

             Toast.makeText(getApplicationContext(), "This type of pdf is not supported...", Toast.LENGTH_LONG).show();

           }
           else {
               // QUEUE_FLUSH drops whatever is already playing, so pressing speak again restarts
               // from the page's beginning.
               ttsobject.speak(str, TextToSpeech.QUEUE_FLUSH, null);
           }


        }

        catch (Exception e){
            // Any failure while parsing or extracting, not only I/O errors, ends here, and nothing
            // is spoken.
            Toast.makeText(getApplicationContext(), "Not supported", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }



        }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void refresh(View view) {
        // Returns to the first page. The index is zero-based.
        renderPage(0);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        btnGoToPage=findViewById(R.id.pa);
        // PdfBox on Android needs its resources loaded before the parser and text stripper in
        // speaks can run.
        PDFBoxResourceLoader.init(getApplicationContext());

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffcc0000")));


        ttsobject = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    // onInit runs once the engine is bound, and the language is set only when that
                    // setup did not report ERROR.
                    ttsobject.setLanguage(Locale.US);
                } else {
                    Toast.makeText(getApplicationContext(), "Something's Wrong", Toast.LENGTH_LONG).show();
                }
            }
        });

        imagepdf = findViewById(R.id.image);
        btnPrevPage = findViewById(R.id.btnPrevPage);
        btnNextPage = findViewById(R.id.btnNextPage);
        // Adds pinch zoom and panning to the page image.
        mAttacher = new PhotoViewAttacher(imagepdf);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View v) {
                // Both page buttons share this listener, and the step is safe because renderPage
                // disables Previous on the first page and Next on the last.
                if (renderer != null && currentPage != null) {
                    if (v == btnNextPage) {
                        renderPage(currentPage.getIndex() + 1);
                    } else if (v  == btnPrevPage) {
                        renderPage(currentPage.getIndex() - 1);
                    }
                }
            }
        };
        btnNextPage.setOnClickListener(clickListener);
        btnPrevPage.setOnClickListener(clickListener);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onStart() {
        super.onStart();
        // The renderer has to exist before renderPage, which calls openPage on it. It is made on
        // the first start only, so returning from another screen keeps the document and page.
        if (renderer == null) {
            initRenderer();
            if (renderer == null) {
                return;
            }
            renderPage(0);
        }
        // Unlike the renderer setup, this toast appears on every start, including returns from
        // other screens.
        Toast.makeText(this, "Just wait for some time after pressing speak button...", Toast.LENGTH_LONG).show();

    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void renderPage(int index) {
        if (this.currentPage != null) {
            // PdfRenderer allows only one open page at a time, so the old page must be closed
            // before openPage.
            this.currentPage.close();
        }
        this.currentPage = this.renderer.openPage(index);
        int width = this.currentPage.getWidth();
        int height = this.currentPage.getHeight();
        // The bitmap is sized to the page's own dimensions, and passing null clip and transform
        // makes the page fill it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        this.imagepdf.setImageBitmap(bitmap);
        this.btnPrevPage.setEnabled(this.currentPage.getIndex() > 0);
        // For a five-page file, index 4 gives 5 < 5, false, so Next is disabled on the last page.
        this.btnNextPage.setEnabled(this.currentPage.getIndex() + 1 < this.renderer.getPageCount());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initRenderer() {
        try {
            // Copy the chosen PDF into the cache so both the renderer and the text parser can read it
            File file = new File(getCacheDir(), "tempPdf.pdf");
            // The cached file is overwritten on every call, so each opening copies the file named
            // by the "path" extra again.
            Bundle extras = getIntent().getExtras();
            // The extra is read as a file system path, since it goes straight to FileInputStream.
            String message = extras.getString("path");
            InputStream inputStream = new FileInputStream(message);
            FileOutputStream outputStream = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream, writing
            // only the len bytes read each time.
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
            // Kept in a field so onPause can close it after the page and before the renderer.
            parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(parcelFileDescriptor);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not open this pdf", Toast.LENGTH_LONG).show();
            // Finishing leaves renderer null, so onStart returns without rendering.
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        // Both menu resources are inflated into the same menu, so it holds the items of both.
        menuInflater.inflate(R.menu.menu_main, menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pages, menu);

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // The action bar's up arrow closes this screen.
                this.finish();
                break;

            case R.id.item1:

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(Main2Activity.this);
                View mView = getLayoutInflater().inflate(R.layout.setting, null);
                // Speech is stopped before the dialog opens.
                ttsobject.stop();
            pitchseek = mView.findViewById(R.id.pitchseekbar);
            speedseek = mView.findViewById(R.id.speedseekbar);

            // The bars start at the stored values, so reopening the dialog shows the last choice.
            pitchseek.setProgress(pitchRate);
            speedseek.setProgress(speedrate);
                pitchseek.setThumbOffset(5);
                speedseek.setThumbOffset(5);


            mBuilder.setView(mView);
                final AlertDialog alert = mBuilder.create();

                alert.show();

                pitchseek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

                        // The stored value is what speaks converts to tenths on the next press.
                        pitchRate=progress;
                        ttsobject.setPitch(pitchRate);

                    }


                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

                speedseek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

                        // Stored the same way as the pitch value, and speaks divides it by ten on
                        // the next press.
                        speedrate=progress;
                        ttsobject.setSpeechRate(speedrate);
                    }


                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                break;
                 case R.id.item2:

                Intent i = new Intent(Main2Activity.this,Main4Activity.class);
                 startActivity(i);


                break;
            case R.id.item3:

                // Opens a chooser to share a plain-text subject and store link.
                Intent localintent = new Intent("android.intent.action.SEND");
                localintent.setType("text/plain");
                localintent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                localintent.putExtra("android.intent.extra.SUBJECT", "Text To Voice");
                localintent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.example.texttovoice");
                startActivity(Intent.createChooser(localintent, "share text reader"));

                break;

            case R.id.item4:
                // Opens the app's store page in whatever app handles the link.
                Intent localintent2 = new Intent("android.intent.action.VIEW");
                localintent2.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.texttovoice"));
                startActivity(localintent2);
                break;
                // Shows a dialog for jumping to a page by its number.
                case R.id.pa:

                    AlertDialog.Builder mBuilder1 = new AlertDialog.Builder(Main2Activity.this);
                    View mView1 = getLayoutInflater().inflate(R.layout.dialog, null);

                    etext=mView1.findViewById(R.id.pag);
                    button3=mView1.findViewById(R.id.button3);


                    mBuilder1.setView(mView1);
                    final AlertDialog alert1 = mBuilder1.create();

                    alert1.show();
                button3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    public void onClick(View view) {


                        // The checks run left to right, so text that is not a number of one to nine
                        // digits, which always fits an int, is rejected before parseInt is called.
                        // Accepted numbers run from 1 to getPageCount().
                        if (!etext.getText().toString().matches("[0-9]{1,9}") ||Integer.parseInt(etext.getText().toString())<1|| Integer.parseInt(etext.getText().toString())>renderer.getPageCount()){

                            Toast.makeText(getApplicationContext(), "Entered a wrong page no", Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                        int pageNumber=Integer.parseInt(etext.getText().toString());

                        // The dialog closes only on valid input, so after a wrong entry it stays
                        // open for another try.
                        alert1.dismiss();
                            // The user counts pages from one, so entering 3 renders index 2.
                            renderPage(pageNumber-1);

                    }


                    }
                });

                    break;


            default:


        }

        // Every case falls through to here, so the result is always what the superclass returns.
        return super.onOptionsItemSelected(item);
    }
}
