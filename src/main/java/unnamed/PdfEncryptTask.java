/*
 * Encrypts a stored PDF in place for one content id and records the result under that id. It uses
 * the same shared preference file that PdfDecryptTask writes. For action "bi" it then broadcasts
 * "open_pdf" locally. An incoming status of 1 makes the task do nothing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysaro.dronalite.vo.DataVO;

import org.cryptonode.jncryptor.AES256JNCryptor;

import java.io.File;
import java.io.FileOutputStream;

public class PdfEncryptTask implements Runnable{
    private final boolean canEmailPdf;
    private final String cid;
    private final DataVO dataVO;
    private final Context context;
    private final int encryptionStatus;
    private final String action;

    public PdfEncryptTask(boolean canEmailPdf, String cid, DataVO dataVO, Context context, int encryptionStatus, String action) {
        this.canEmailPdf = canEmailPdf;
        this.cid = cid;
        this.dataVO = dataVO;
        this.context = context;
        this.encryptionStatus = encryptionStatus;
        this.action = action;
    }

    @Override
    public void run() {
        try {
            // Status 1 skips everything: no file work, no status write and no broadcast.
            if (encryptionStatus != 1) {
                // Starts at 1 and becomes 0 only if the cipher or the file write throws. An
                // exception elsewhere in this block is logged and leaves it at 1.
                int status = 1;
                try {
                    String tempFilePath = AppConfig.externalStoragePath + "/dhq/PDF/" + cid + ".pdf";
                    File tempFile = new File(tempFilePath);
                    if (dataVO.getAudioUrl().contains("files.example")) {
                        String filePath = tempFilePath;
                        // The rebuilt path equals tempFilePath because the name is already cid +
                        // ".pdf": ".../dhq/PDF/42.pdf" stays ".../dhq/PDF/42.pdf". The encrypted
                        // bytes therefore overwrite the plaintext file.
                        filePath = filePath.substring(0, filePath.lastIndexOf('/') + 1) + cid + ".pdf";
                        try {
                            // The whole file is held in memory, once as plaintext and once as
                            // ciphertext.
                            byte[] fileBytes = FileUtils.readFileBytes(tempFile);
                            AES256JNCryptor pdfCipher = new AES256JNCryptor();
                            String password = "<PDF_ENCRYPTION_PASSWORD>";
                            byte[] encryptedFileBytes = pdfCipher.encryptData(fileBytes, password.toCharArray());
                            FileOutputStream fos = new FileOutputStream(filePath);
                            try {
                                fos.write(encryptedFileBytes);
                            } finally {
                                fos.close();
                            }
                        } catch (Exception e) {
                            AppUtils.logException(e, "encryptFile", PdfEncryptTask.class.getSimpleName());
                            status = 0;
                        }
                    } else if (tempFile.exists()) {

                        // URLs without the marker are not encrypted. With action "bi" the
                        // external-storage file is only passed to AppUtils.isFileReadable.
                        if (action.equals("bi")) {
                            AppUtils.isFileReadable(tempFile, true, true);
                        }
                    } else {
                        String tempPath;
                        // Falls back to the same relative path under the app's internal files
                        // directory when the external copy is absent.
                        tempPath = context.getFilesDir() + "/dhq/PDF/" + cid + ".pdf";
                        File tempFile2 = new File(tempPath);
                        if (tempFile2.exists()) {
                            if (action.equals("bi")) {
                                AppUtils.isFileReadable(tempFile2, true, true);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, "encryptFile", PdfEncryptTask.class.getSimpleName());
                }
                //done encrypting, or 0 when the encryption failed
                setEncryptionStatus(status);
                // A PDF just downloaded ("bi") is opened once it is stored encrypted.
                if (action.equals("bi")) {
                    // Sent after the status write, including when the status is 0.
                    AppUtils.sendLocalBroadcast("open_pdf", context, null);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, "run", PdfEncryptTask.class.getSimpleName());
            // Any exception that escapes the main body records status 0.
            setEncryptionStatus(0);
        }
    }

    /**
     * Stores the status under the content id with apply(); its own failures are only logged.
     */
    private void setEncryptionStatus(int status) {
        try {
            SharedPreferences pref = context.getSharedPreferences("file_encryption_decryption_status_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(cid, status);
            editor.apply();
        } catch (Exception e) {
            AppUtils.logException(e, "setFileEncryptionStatusInSharedPrefs", PdfDecryptTask.class.getSimpleName());
        }
    }
}
