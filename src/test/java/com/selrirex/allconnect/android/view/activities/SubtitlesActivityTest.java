/*
 * Drives SubtitlesActivity against a local OpenSubtitlesServer that serves a temporary folder. The
 * folder holds a users file, two SRT files and a tab-separated index with three subtitle rows for
 * one movie. setUp builds that folder, starts the server with port argument 0 and stores its URL
 * under KEY_OPENSUBTITLE_BASE_URL in the app's shared preferences, and tearDown stops it. The
 * tests cover subtitles already saved in the app's files directory, relisting after a pause,
 * sign-in and sign-up, the language list and movie search, an empty index, and download with
 * conversion to VTT. Replies arrive off the main thread, so waits poll a condition while draining
 * the main looper.
 */
package com.selrirex.allconnect.android.view.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrirex.allconnect.android.data.subs.QuickSuggest;
import com.selrirex.allconnect.contentmanager.containers.MediaInfo;
import com.selrirex.allconnect.contentmanager.containers.SubtitleInfo;
import com.selrirex.streambels.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.Callable;

import standins.OpenSubtitlesServer;
import unnamed.MediaSource;
import unnamed.MediaType2;
import unnamed.SubtitleUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubtitlesActivityTest {

    /**
     * One server per test, created in setUp and stopped in tearDown.
     */
    private OpenSubtitlesServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        File folder = Files.createTempDirectory("opensubtitles").toFile();
        // One account as user:password. The sign-in test shows that any other password is refused.
        write(new File(folder, "users.txt"), "reader:secret\n");
        write(new File(folder, "a.srt"), "1\n00:00:01,000 --> 00:00:02,500\nHello\n");
        write(new File(folder, "b.srt"), "1\n00:00:01,200 --> 00:00:02,000\nHi\n");
        // Each row has tab-separated columns: file, an id, title, a year, two language codes, the
        // language name, a frame rate and a last count. The download test expects the English row
        // with 340, which points at a.srt, to come first.
        write(new File(folder, "index.txt"), "a.srt\ttt0013442\tNosferatu\t1922\tger\tde\tGerman\t25\t5\n"
                + "b.srt\ttt0013442\tNosferatu\t1922\teng\ten\tEnglish\t23.976\t9\n"
                + "a.srt\ttt0013442\tNosferatu\t1922\teng\ten\tEnglish\t25\t340\n");
        server = new OpenSubtitlesServer(folder, 0);
        // commit writes synchronously, so the URL is stored before any activity reads it.
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putString("KEY_OPENSUBTITLE_BASE_URL", server.url()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Creates parent folders first, so nested paths such as Nosferatu/en/srt/... need one call. An
     * existing file is overwritten.
     */
    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Polls up to 300 times, sleeping 10 ms and then draining the main looper each round, so
     * results posted from background threads get delivered. After about 3 s it checks once more
     * and fails the test if the condition is still false.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * The title is what the activity looks subtitles up by, including files saved under
     * filesDir/<title>/.
     */
    private SubtitlesActivity start(String title) {
        MediaInfo video = new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, MediaSource.LOCAL, "/sdcard/" + title + ".mp4",
                "video/mp4").setTitle2(title).build();
        return Robolectric.buildActivity(SubtitlesActivity.class, SubtitlesActivity.createIntent(app, video))
                .setup().get();
    }

    /** A click, then the main looper runs (ButterKnife's listeners take one click per frame). */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Measuring and laying out at exactly 480x800 creates the view holders.
     * findViewHolderForAdapterPosition finds none in a list that was never laid out, so this is
     * called again after each wait for new data.
     */
    private static RecyclerView list(Activity activity, int id) {
        RecyclerView list = (RecyclerView) activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Reads the text of one view inside the row at position. The row must already be laid out by
     * list().
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Asserts that the activity finished with RESULT_OK and returns the MediaInfo it put back
     * under MEDIA_INFO_ARG, which carries the selection.
     */
    private static MediaInfo result(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableExtra(SubtitlesActivity.MEDIA_INFO_ARG);
    }

    @Test
    public void choosesOrTurnsOffAnEarlierSubtitle() throws Exception {
        // Files under <title>/<iso>/srt and vtt make a subtitle saved earlier. The name carries
        // the title, an id, the ISO code, the language name and the frame rate, which the row
        // shows as "English 25fps".
        File dir = new File(app.getFilesDir(), "Nosferatu/en");
        write(new File(dir, "srt/Nosferatu_13442_en_English_25.srt"), "1\n");
        write(new File(dir, "vtt/Nosferatu_13442_en_English_25.vtt"), "WEBVTT\r\n");

        final SubtitlesActivity activity = start("Nosferatu");
        // Two rows are expected: the saved English subtitle, with a turn-off row after it.
        await(() -> list(activity, R.id.available_subtitles).getAdapter().getItemCount() == 2);
        RecyclerView subtitles = list(activity, R.id.available_subtitles);
        assertEquals("English 25fps", text(subtitles, 0, R.id.subtitle_name));
        assertEquals(app.getString(R.string.turn_off_subtitle), text(subtitles, 1, R.id.subtitle_name));
        // Clicking a saved subtitle finishes at once, returning the path of its VTT copy.
        subtitles.findViewHolderForAdapterPosition(0).itemView.performClick();
        SubtitleInfo chosen = result(activity).getSelectedSubtitle();
        assertEquals("en", chosen.getIsoCode());
        assertTrue(chosen.getUris().get(SubtitleInfo.SubtitleFormat.VTT).endsWith("Nosferatu_13442_en_English_25.vtt"));

        // A second activity for the same title lists the same file. Clicking row 1, the turn-off
        // row, returns an empty selected-subtitle URI.
        final SubtitlesActivity again = start("Nosferatu");
        await(() -> list(again, R.id.available_subtitles).getAdapter().getItemCount() == 2);
        list(again, R.id.available_subtitles).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("", result(again).getSelectedSubtitleUri());
    }

    @Test
    public void listsAndChecksTheSubtitlesAgainAfterAPause() throws Exception {
        // Only the SRT copy is saved here, yet the list still shows two rows.
        write(new File(app.getFilesDir(), "Nosferatu/en/srt/Nosferatu_13442_en_English_25.srt"), "1\n");
        MediaInfo video = new MediaInfo.MediaInfoBuilder(MediaType2.VIDEO, MediaSource.LOCAL, "/sdcard/Nosferatu.mp4",
                "video/mp4").setTitle2("Nosferatu").build();
        ActivityController<SubtitlesActivity> controller = Robolectric.buildActivity(SubtitlesActivity.class,
                SubtitlesActivity.createIntent(app, video)).setup();
        final SubtitlesActivity activity = controller.get();
        await(() -> list(activity, R.id.available_subtitles).getAdapter().getItemCount() == 2);
        // Pausing and resuming makes the activity list again, and the second wait checks that the
        // same two rows come back.
        controller.pause().resume();
        await(() -> list(activity, R.id.available_subtitles).getAdapter().getItemCount() == 2);
        RecyclerView subtitles = list(activity, R.id.available_subtitles);
        // After the relist, the checked radio button is in row 1, the position of the turn-off row
        // in the test above.
        assertTrue(((RadioButton) subtitles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rd_downloaded_sub)).isChecked());
    }

    @Test
    public void signsInAfterAWrongPasswordAndOffersSignUp() throws Exception {
        final SubtitlesActivity activity = start("Nosferatu");
        // With no sign-in stored in this test, Add subtitles opens the sign-in form. The wait ends
        // once its login button is in the layout.
        click(activity, R.id.add_subtitles);
        await(() -> activity.findViewById(R.id.login_open_subtitle) != null);

        // Sign up opens the sign-up URL from resources as an ACTION_VIEW intent.
        click(activity, R.id.open_subtitle_sign_up);
        Intent signUp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, signUp.getAction());
        assertEquals(app.getString(R.string.open_subtitle_sign_up_url), signUp.getDataString());

        ((TextView) activity.findViewById(R.id.open_subtitle_username)).setText("reader");
        ((TextView) activity.findViewById(R.id.open_subtitle_password)).setText("wrong");
        // A wrong password shows the login-failed toast and leaves the stored login token empty.
        click(activity, R.id.login_open_subtitle);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.open_subtitle_login_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", SubtitleUtils.getLoginToken(app));

        ((TextView) activity.findViewById(R.id.open_subtitle_password)).setText("secret");
        // The right password replaces the form with the language spinner, and checkLogin then
        // reports the stored token as valid.
        click(activity, R.id.login_open_subtitle);
        await(() -> activity.findViewById(R.id.languages_spinner) != null);
        assertTrue(SubtitleUtils.checkLogin(app).toBlocking().first());
    }

    @Test
    public void listsLanguagesAndFindsTheMovie() throws Exception {
        // Signs in through the login service directly and stores the token, so Add subtitles goes
        // straight to the language list.
        SubtitleUtils.saveLoginToken(new unnamed.OpenSubtitlesLoginService(
                (com.selrirex.allconnect.android.AllConnectApplication) app).login("reader", "secret").toBlocking().first(),
                (com.selrirex.allconnect.android.AllConnectApplication) app);
        final SubtitlesActivity activity = start("Movie");
        click(activity, R.id.add_subtitles);
        // The spinner gets one entry per distinct language in the index (ger and eng), with the
        // entry whose getFileName is eng selected.
        await(() -> activity.findViewById(R.id.languages_spinner) != null
                && ((Spinner) activity.findViewById(R.id.languages_spinner)).getCount() == 2);
        Spinner languages = (Spinner) activity.findViewById(R.id.languages_spinner);
        assertEquals("eng", ((unnamed.SubtitleEntry) languages.getSelectedItem()).getFileName());
        // A toast is shown after the languages load, and the test waits for it before searching.
        await(() -> ShadowToast.getLatestToast() != null);

        ((TextView) activity.findViewById(R.id.subtitle_title)).setText("feRAT");
        // The query matches titles as a case-insensitive substring: feRAT finds the single
        // suggestion Nosferatu.
        click(activity, R.id.search_subtitle);
        await(() -> list(activity, R.id.quick_suggests).getAdapter().getItemCount() == 1);
        assertEquals("Nosferatu", text(list(activity, R.id.quick_suggests), 0, R.id.title));
    }

    @Test
    public void searchingWithNoLanguageListedDoesNotCrash() throws Exception {
        // This test has its own server with an empty index, so no language is listed.
        File folder = Files.createTempDirectory("nolanguages").toFile();
        write(new File(folder, "users.txt"), "reader:secret\n");
        write(new File(folder, "index.txt"), "");
        OpenSubtitlesServer empty = new OpenSubtitlesServer(folder, 0);
        try {
            // Points the app at this server for this test only. setUp's server keeps running until
            // tearDown.
            app.getSharedPreferences(app.getPackageName(), 0).edit()
                    .putString("KEY_OPENSUBTITLE_BASE_URL", empty.url()).commit();
            SubtitleUtils.saveLoginToken(new unnamed.OpenSubtitlesLoginService(
                    (com.selrirex.allconnect.android.AllConnectApplication) app).login("reader", "secret").toBlocking().first(),
                    (com.selrirex.allconnect.android.AllConnectApplication) app);
            final SubtitlesActivity activity = start("Movie");
            click(activity, R.id.add_subtitles);
            await(() -> activity.findViewById(R.id.languages_spinner) != null);
            assertEquals(0, ((Spinner) activity.findViewById(R.id.languages_spinner)).getCount());

            // Searching with no language selected must leave the suggestion list empty instead of
            // throwing.
            click(activity, R.id.search_subtitle);
            assertEquals(0, list(activity, R.id.quick_suggests).getAdapter().getItemCount());
        } finally {
            // Stops the second server even when an assertion fails.
            empty.stop();
        }
    }

    @Test
    public void downloadsTheMostDownloadedSubtitleAndChoosesIt() throws Exception {
        SubtitleUtils.saveLoginToken(new unnamed.OpenSubtitlesLoginService(
                (com.selrirex.allconnect.android.AllConnectApplication) app).login("reader", "secret").toBlocking().first(),
                (com.selrirex.allconnect.android.AllConnectApplication) app);
        final SubtitlesActivity activity = start("Nosferatu");
        // These map keys are what the QuickSuggest mapper reads. Calling onSubtitleChosen directly
        // skips the search screen and asks for English subtitles of this movie.
        HashMap<String, String> movie = new HashMap<>();
        movie.put("MovieName", "Nosferatu");
        movie.put("IDMovieIMDB", "0013442");
        activity.onSubtitleChosen("eng", new QuickSuggest.QuickSuggestMapper().fromMap(movie));
        // Both English rows of the index are found.
        await(() -> activity.findViewById(R.id.found_subtitles) != null
                && list(activity, R.id.found_subtitles).getAdapter().getItemCount() == 2);

        RecyclerView found = list(activity, R.id.found_subtitles);
        // Row 0 is the English row with the larger last count (a.srt), so that file is downloaded,
        // converted and returned.
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        await(activity::isFinishing);
        SubtitleInfo chosen = result(activity).getSelectedSubtitle();
        assertEquals("en", chosen.getIsoCode());
        String vtt = new String(Files.readAllBytes(new File(chosen.getUris().get(SubtitleInfo.SubtitleFormat.VTT)).toPath()),
                StandardCharsets.UTF_8);
        // The VTT is the SRT with WEBVTT and a blank line in front and commas in timestamps turned
        // into dots: 00:00:01,000 becomes 00:00:01.000.
        assertEquals("WEBVTT\r\n\r\n1\n00:00:01.000 --> 00:00:02.500\nHello\n", vtt);
        assertTrue(chosen.getUris().get(SubtitleInfo.SubtitleFormat.SRT).endsWith("Nosferatu_13442_en_English_25.srt"));
    }
}
