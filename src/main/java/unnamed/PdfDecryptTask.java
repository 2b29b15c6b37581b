/*
 * Decrypts a downloaded PDF into a file named after the content id, records a status for that id
 * in shared preferences, then hands display over to the UI thread. The UI step opens the file
 * either in an external viewer app or in the screen's own PDFView, but only while the viewer
 * screen or its comments dialog is the top activity. After that it reads the screen's encryption
 * status to decide whether to start encryption again. It always hides the progress bar and stats
 * text at the end. The task reads and writes many fields of the PdfViewerScreen it is given, so
 * that screen must still exist when the posted UI step runs.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.cysaro.dronalite.activities.AdobeReaderDialogListener;
import com.cysaro.dronalite.activities.CommentsDialogThemeActivity;
import com.cysaro.dronalite.activities.FinishDialogListener;
import com.cysaro.dronalite.activities.PdfLoadCompleteListener;
import com.cysaro.dronalite.activities.PdfLoadErrorListener;
import com.cysaro.dronalite.activities.PdfPageChangeListener;
import com.cysaro.dronalite.activities.PdfViewerScreen;
import com.cysaro.dronalite.activities.VideoScreenActivity;
import com.cysaro.mondelez.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import org.cryptonode.jncryptor.AES256JNCryptor;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runnable meant for a background thread; all view and activity calls are posted back with
 * runOnUiThread.
 */
public class PdfDecryptTask implements Runnable {

    private File pdfFile;
    /**
     * When true the PDF goes to an external viewer app; when false it is drawn in the screen's
     * embedded PDFView.
     */
    private boolean openInReader = false;
    private String filePath, cid;
    private PdfViewerScreen screen;
    /**
     * Content URL; decryption runs only when it contains the host marker tested in run.
     */
    private final String url;
    /**
     * When true no decryption happens here and the file is shown as stored.
     */
    private boolean canEmailPdf;

    public PdfDecryptTask(File file, String filePath, String cid, boolean openInReader, PdfViewerScreen screen, boolean canEmailPdf, String url) {
        pdfFile = file;
        this.filePath = filePath;
        this.cid = cid;
        this.openInReader = openInReader;
        this.screen = screen;
        this.canEmailPdf = canEmailPdf;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            File tempFile = pdfFile;
            String resolverPath = filePath;
            String kId = cid;
            //decrypt file start
            try {
                if (!canEmailPdf) {
                    // Keeps the directory part of filePath and replaces the file name with the
                    // content id: "/d/PDF/a.pdf" with cid "42" becomes "/d/PDF/42.pdf". A path
                    // with no '/' gives lastIndexOf -1, so the result is just "42.pdf".
                    resolverPath = resolverPath.substring(0, resolverPath.lastIndexOf('/') + 1) + kId + ".pdf";
                    if (url.contains("files.example")) {
                        try {
                            // Reads the whole encrypted file into memory, decrypts it with a
                            // password-based AES-256 cipher, and writes the plaintext to the
                            // rebuilt path, overwriting any file already there.
                            byte[] fileBytes = FileUtils.readFileBytes(tempFile);
                            AES256JNCryptor pdfCipher = new AES256JNCryptor();
                            String password = "<PDF_ENCRYPTION_PASSWORD>";
                            byte[] decryptedFileBytes = pdfCipher.decryptData(fileBytes, password.toCharArray());
                            // The stream is closed in finally, so the file handle is released even
                            // when write throws.
                            FileOutputStream fos = new FileOutputStream(resolverPath);
                            try {
                                fos.write(decryptedFileBytes);
                            } finally {
                                fos.close();
                            }
                        } catch (Exception e) {
                            // A decryption or I/O failure is only logged; the task still records
                            // status 2 and goes on to display whatever file the screen points to.
                            AppUtils.logException(e, "decrypt", PdfDecryptTask.class.getSimpleName());
                        }
                    }
                }
            } catch (Exception e) {
                // Also catches a null filePath or url, which throw before any file work starts.
                AppUtils.logException(e, "decrypt", PdfDecryptTask.class.getSimpleName());
            }
            //decrypt file done
            try {
                // Uses the same preference file and key (the content id) as PdfEncryptTask. The
                // value 2 is written whether or not decryption ran or succeeded.
                SharedPreferences pref = screen.getSharedPreferences("file_encryption_decryption_status_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt(cid, 2);
                // apply() updates the in-memory preferences at once and writes to disk
                // asynchronously.
                editor.apply();
            } catch (Exception e) {
                AppUtils.logException(e, "setFileEncryptionStatusInSharedPrefs", PdfDecryptTask.class.getSimpleName());
            }
            // Everything below touches views and starts activities, so it is posted to the main
            // thread. The outer catch does not cover exceptions thrown later inside this runnable.
            screen.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PdfViewerScreen screen = PdfDecryptTask.this.screen;
                    boolean openInReader = PdfDecryptTask.this.openInReader;
                    // only show the file if the PDF screen (or its comments dialog) is still in front
                    try {
                        // Compared case-insensitively with fully qualified class names. If another
                        // activity is on top nothing is opened, but the animation, status handling
                        // and hiding below still run.
                        String topActivityName = AppUtils.getTopActivityClassName(screen);
                        if (topActivityName.equalsIgnoreCase(PdfViewerScreen.class.getName()) ||
                                topActivityName.equalsIgnoreCase(CommentsDialogThemeActivity.class.getName())) {
                            if (openInReader) {
                                // Uses the screen's pdfFile, not the path this task decrypted to.
                                Uri path = Uri.fromFile(screen.pdfFile);

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(path, "application/pdf");
                                try {
                                    // Request code 103 returns to the screen's onActivityResult.
                                    // The database update and watched-event sync after it run only
                                    // when a viewer was found, because startActivityForResult
                                    // throws before reaching them otherwise.
                                    screen.startActivityForResult(intent, 103);

                                    DBManager.getInstance().updateData(screen.contentId, screen.contentData);
                                    AppUtils.runJsonSyncTask(screen, WatchEventBuilder.getInstance().buildWatchedEvent(screen.contentId, screen.contentData, 0, screen, VideoScreenActivity.launchTimeMillis));
                                } catch (ActivityNotFoundException noReader) {

                                    // No installed app handles application/pdf. A dialog wires its
                                    // Yes button to the screen's install listener and No thanks to
                                    // its finish listener, and the screen is marked pendingDelete.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(screen);
                                    builder.setTitle(screen.getResources().getString(R.string.no_pdfreader_found));
                                    builder.setMessage(screen.getResources().getString(R.string.download_market));
                                    builder.setPositiveButton(screen.getResources().getString(R.string.yes), new AdobeReaderDialogListener(screen));
                                    builder.setNegativeButton(screen.getResources().getString(R.string.no_thanks), new FinishDialogListener(screen));
                                    AlertDialog temp = builder.create();
                                    temp.show();
                                    screen.pendingDelete = true;
                                    PdfViewerScreen.reportError(noReader, "viewPdf");
                                }

                            } else {
                                File file = screen.pdfFile;
                                try {
                                    // Both checks are needed because exists() is also true for a
                                    // directory.
                                    if (file.exists() && file.isFile()) {
                                        {
                                            // Set before loading starts, so it stays true even if
                                            // the load later fails.
                                            screen.resultSet = true;

                                            try {
                                                screen.pdfView.setBackgroundColor(screen.getResources().getColor(R.color.gray_view_on_web));
                                                PDFView pdfView = screen.pdfView;
                                                // Opens at the first page with 10 units between
                                                // pages, vertical scrolling, double-tap zoom and a
                                                // scroll handle. load() returns at once; later
                                                // completion, page changes and errors go to the
                                                // three listeners bound to the screen.
                                                pdfView.fromFile(file)
                                                        .defaultPage(0)
                                                        .spacing(10)
                                                        .scrollHandle(new DefaultScrollHandle(screen))
                                                        .enableSwipe(true)
                                                        .swipeHorizontal(false)
                                                        .enableDoubletap(true)
                                                        .onLoad(new PdfLoadCompleteListener(screen))
                                                        .onPageChange(new PdfPageChangeListener(screen))
                                                        .onError(new PdfLoadErrorListener(screen))
                                                        .load();

                                            } catch (OutOfMemoryError oom_error) {

                                                // OutOfMemoryError and NoSuchFieldError are Errors
                                                // rather than Exceptions, so they need their own
                                                // catches; each shows a long toast with the error
                                                // text appended.
                                                Toast.makeText(screen, screen.getResources().getString(R.string.error_outOf_memory) + oom_error.toString(), Toast.LENGTH_LONG).show();

                                            } catch (NoSuchFieldError error) {

                                                Toast.makeText(screen, screen.getResources().getString(R.string.opening_file_problem) + error.toString(), Toast.LENGTH_LONG).show();

                                            } catch (Exception error) {

                                                Toast.makeText(screen, screen.getResources().getString(R.string.opening_file_problem) + error.toString(), Toast.LENGTH_LONG).show();
                                            }
                                        }

                                    } else {
                                        // Shown when the path is missing or is not a regular file;
                                        // nothing is loaded.
                                        Toast.makeText(screen, screen.getResources().getString(R.string.file_not_available), Toast.LENGTH_SHORT).show();
                                    }
                                    // Runs after both the load branch and the missing-file branch.
                                    DBManager.getInstance().updateData(screen.contentId, screen.contentData);
                                } catch (Exception e) {
                                    PdfViewerScreen.reportError(e, "viewPdf");
                                }
                            }


                            // Set whenever the screen was on top, even when the file was missing
                            // or opening failed.
                            screen.pdfLoaded = true;
                        }

                        if (screen.statsText.getVisibility() == View.VISIBLE) {

                            // Records the current height before starting, so the animation begins
                            // from the view's real size.
                            HeightAnimation animation = new HeightAnimation(screen.statsText, 700, 1);
                            animation.originalHeight = screen.statsText.getHeight();
                            screen.statsText.startAnimation(animation);
                        }


                    } catch (Exception e) {
                        PdfViewerScreen.reportError(e, "DecryptPDFTask:onPost");
                    }
                    // Status 3 is changed to 1 and encryption is started again with action "bi",
                    // the action value PdfEncryptTask also checks; any other status is reset to 0.
                    if (screen.getEncryptionStatus() == 3) {
                        screen.setEncryptionStatus(1);
                        screen.encryptPdf("bi");
                    } else {
                        screen.setEncryptionStatus(0);
                    }
                    // Hidden unconditionally, even when the top-activity check failed or an error
                    // was reported above.
                    screen.encryptProgressBar.setVisibility(View.GONE);
                    screen.statsText.setVisibility(View.GONE);

                }
            });
        } catch (Exception ex) {
            // Only catches failures that happen before or while the UI runnable is posted.
            AppUtils.logException(ex, "run", PdfDecryptTask.class.getSimpleName());
        }
    }
}
