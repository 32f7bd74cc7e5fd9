/*
 * Drives Main2Activity under Robolectric against a four-page PDF that PdfBox writes for each test:
 * three pages with one line of Helvetica text, then a page with none. Each test starts from
 * open(), which puts the file's path in the "path" extra and runs the activity through its full
 * setup. Tests read private state (currentPage, renderer, mParams) by reflection, work dialogs
 * through the latest shown dialog, and check speech, toasts and started intents through
 * Robolectric shadows.
 */
package com.pelvefen.newu.texttovoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {

    /**
     * The share and rate menu items are expected to carry exactly this string.
     */
    private static final String LINK = "https://play.google.com/store/apps/details?id=com.example.texttovoice";

    private ActivityController<Main2Activity> controller;
    private Main2Activity activity;

    /** Writes a PDF whose pages hold the given lines; an empty line makes a page with no text. */
    static File pdf(String... pages) throws Exception {
        // PdfBox-Android must be given the application before it loads its resources, such as the
        // Helvetica font; calling init on each write lets pdf be used from any test.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        File file = File.createTempFile("doc", ".pdf");
        try (PDDocument document = new PDDocument()) {
            for (String text : pages) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    if (!text.isEmpty()) {
                        content.beginText();
                        content.setFont(PDType1Font.HELVETICA, 12);
                        // Text starts 72 points from the left and 700 points up a default 612 by
                        // 792 point page.
                        content.newLineAtOffset(72, 700);
                        content.showText(text);
                        content.endText();
                    }
                }
            }
            document.save(file);
        }
        return file;
    }

    @Before
    public void open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class)
                .putExtra("path", pdf("alpha one", "bravo two", "charlie three", "").getPath());
        // setup() runs create, start, postCreate, resume and visible, so the first page is already
        // shown when a test begins.
        controller = Robolectric.buildActivity(Main2Activity.class, intent).setup();
        activity = controller.get();
    }

    private int page() {
        // Reads the private currentPage field by reflection and returns its zero-based index.
        return ReflectionHelpers.<PdfRenderer.Page>getField(activity, "currentPage").getIndex();
    }

    private Button button(int id) {
        return activity.findViewById(id);
    }

    private ShadowTextToSpeech tts() {
        // Uses whichever TextToSpeech was created last; the tests take it to be the activity's.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    /**
     * Opens the go-to-page dialog from menu item pa, types number into its pag field and presses
     * button3; the number goes in as text, so empty and oversized entries can be tried.
     */
    private void goTo(String number) {
        shadowOf(activity).clickMenuItem(R.id.pa);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pag)).setText(number);
        dialog.findViewById(R.id.button3).performClick();
    }

    @Test
    public void opensOnFirstPageAsZoomableBitmap() {
        ImageView image = activity.findViewById(R.id.image);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The bitmap matches the page size in points, 612 by 792.
        assertEquals(612, bitmap.getWidth());
        assertEquals(792, bitmap.getHeight());
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        assertEquals(0, page());
        // On page 0 Previous is disabled while Next is enabled, since later pages exist.
        assertFalse(button(R.id.btnPrevPage).isEnabled());
        assertTrue(button(R.id.btnNextPage).isEnabled());
    }

    @Test
    public void nextAndPrevMoveOnePageAndNextStopsOnLastPage() {
        button(R.id.btnNextPage).performClick();
        assertEquals(1, page());
        assertTrue(button(R.id.btnPrevPage).isEnabled());
        button(R.id.btnPrevPage).performClick();
        assertEquals(0, page());
        // From page 0, three clicks reach index 3, the last of four pages, where Next is then
        // disabled.
        for (int i = 0; i < 3; i++) {
            button(R.id.btnNextPage).performClick();
        }
        assertEquals(3, page());
        assertFalse(button(R.id.btnNextPage).isEnabled());
    }

    @Test
    public void goToPageOpensTheNumberEnteredAndRejectsOthers() {
        // The entered number is one-based: "3" opens index 2.
        goTo("3");
        assertEquals(2, page());
        // Each wrong entry must leave the page at index 2: empty text, 0 below the range, 5 past
        // the four pages, and 9999999999, which does not fit in an int.
        for (String wrong : new String[] {"", "0", "5", "9999999999"}) {
            // Cleared so the toast read next comes from this entry and not an earlier one.
            ShadowToast.reset();
            goTo(wrong);
            assertEquals("Entered a wrong page no", ShadowToast.getTextOfLatestToast());
            assertEquals(2, page());
        }
    }

    @Test
    public void refreshShowsFirstPage() {
        goTo("3");
        // From index 2, refresh must return to index 0.
        activity.findViewById(R.id.refresh).performClick();
        assertEquals(0, page());
    }

    @Test
    public void speakReadsOnlyThePageOnScreen() {
        button(R.id.btnNextPage).performClick();
        activity.findViewById(R.id.speak).performClick();
        // Only the second page's line may be spoken, not the whole document; trim() allows
        // whitespace added around the extracted text.
        assertEquals("bravo two", tts().getLastSpokenText().trim());
        // QUEUE_FLUSH makes a new utterance replace anything still queued instead of adding to it.
        assertEquals(TextToSpeech.QUEUE_FLUSH, tts().getQueueMode());
    }

    @Test
    public void speakWithoutTextOrCachedCopyGivesToastAndSpeaksNothing() {
        // "4" opens the blank page, index 3, where no text can be extracted.
        goTo("4");
        activity.findViewById(R.id.speak).performClick();
        assertEquals("This type of pdf is not supported...", ShadowToast.getTextOfLatestToast());
        assertNull(tts().getLastSpokenText());
        // The first attempt must have left tempPdf.pdf in the cache directory; deleting it sends
        // the second attempt down the path with no cached copy, which gives a different toast.
        assertTrue(new File(activity.getCacheDir(), "tempPdf.pdf").delete());
        activity.findViewById(R.id.speak).performClick();
        assertEquals("Not supported", ShadowToast.getTextOfLatestToast());
        assertNull(tts().getLastSpokenText());
    }

    @Test
    public void pauseStopsTheEngine() {
        activity.findViewById(R.id.pause).performClick();
        assertTrue(tts().isStopped());
    }

    @Test
    public void settingsSetPitchAndRateOfNextSpeak() {
        shadowOf(activity).clickMenuItem(R.id.item1);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar pitch = dialog.findViewById(R.id.pitchseekbar);
        SeekBar speed = dialog.findViewById(R.id.speedseekbar);
        // Both bars start at 10; the expected parameters are ten times the progress, so 15 gives
        // 150 and 5 gives 50.
        assertEquals(10, pitch.getProgress());
        assertEquals(10, speed.getProgress());
        pitch.setProgress(15);
        speed.setProgress(5);
        activity.findViewById(R.id.speak).performClick();
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
        assertEquals(50, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
    }

    @Test
    public void aboutStartsMain4ActivityWithItsTextAndReturnKeepsThePage() {
        // Moving to page 1 first shows whether going to the about screen and back keeps the page.
        button(R.id.btnNextPage).performClick();
        shadowOf(activity).clickMenuItem(R.id.item2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main4Activity.class.getName(), started.getComponent().getClassName());
        Main4Activity about = Robolectric.buildActivity(Main4Activity.class, started).setup().get();
        assertEquals(about.getString(R.string.about_text), ((TextView) about.findViewById(R.id.about)).getText());
        // Runs the lifecycle the activity goes through when the about screen covers it and is then
        // closed.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, page());
    }

    @Test
    public void missingFileGivesToastAndCloses() {
        // A path to a file that does not exist must make setup finish the activity with a toast
        // rather than throw.
        Intent intent = new Intent(activity, Main2Activity.class).putExtra("path", "/missing.pdf");
        ActivityController<Main2Activity> missing = Robolectric.buildActivity(Main2Activity.class, intent).setup();
        assertTrue(missing.get().isFinishing());
        assertEquals("Could not open this pdf", ShadowToast.getTextOfLatestToast());
        // The second activity is taken through to destroy so its lifecycle ends within this test.
        missing.pause().stop().destroy();
    }

    @Test
    public void shareAndRateCarryTheStoreLink() {
        shadowOf(activity).clickMenuItem(R.id.item3);
        // Share is wrapped in a chooser, whose EXTRA_INTENT holds the SEND intent checked below.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(LINK, send.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.item4);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(LINK, view.getDataString());
    }

    @Test
    public void homeFinishesAndReleasesTheRenderer() {
        // The action-bar home item must finish the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        PdfRenderer renderer = ReflectionHelpers.getField(activity, "renderer");
        // PdfRenderer throws IllegalStateException once closed, so this call proves destroy
        // released it.
        assertThrows(IllegalStateException.class, renderer::getPageCount);
    }

    @Test
    public void engineStartSetsUsEnglishOrWarns() {
        // The shadow reports only registered languages as available, so US English is added before
        // the init callback tries to set it.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Locale.US, tts().getCurrentLanguage());
        // An ERROR result must give the warning toast.
        tts().getOnInitListener().onInit(TextToSpeech.ERROR);
        assertEquals("Something's Wrong", ShadowToast.getTextOfLatestToast());
    }
}
