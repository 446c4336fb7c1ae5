/*
 * Builds the spreadsheet in two steps with the jxl library. writeHeader creates the file with a
 * titled first sheet and puts the header cells in row 0. writeData reopens that file and appends
 * rows below what is there. writeHeader must run first, because writeData reads the existing
 * workbook and its first sheet.
 */
package utils;

import android.content.Context;

import com.lordavia.soundmeter.model.Decibel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** Writes the readings' table as an .xls file: a header row, then one row per reading (time, dB). */
public class ExcelWriter {
    public static void writeHeader(String xlsPath, String sheetTitle, String[] heads) throws Exception {
        // Creates a new workbook at the path, replacing any file already there once it is written.
        WritableWorkbook workbook = Workbook.createWorkbook(new File(xlsPath));
        WritableSheet sheet = workbook.createSheet(sheetTitle, 0);
        for (int i = 0; i < heads.length; i++) {
            sheet.addCell(new Label(i, 0, heads[i]));
        }
        workbook.write();
        workbook.close();
    }

    /** Appends the readings under the rows already in the file's first sheet. */
    public static void writeData(List<Decibel> decibels, String xlsPath, Context context) throws Exception {
        File file = new File(xlsPath);
        Workbook existing = Workbook.getWorkbook(file);
        // A workbook read this way cannot be edited, so a writable copy is made over the same
        // file. The read workbook is closed only after the copy has been written.
        WritableWorkbook workbook = Workbook.createWorkbook(file, existing);
        WritableSheet sheet = workbook.getSheet(0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Appending starts at the first unused row; right after writeHeader that is row 1.
        int row = sheet.getRows();
        for (Decibel decibel : decibels) {
            sheet.addCell(new Label(0, row, format.format(decibel.time)));
            // Going through the float's decimal text keeps 52.3f as 52.3, instead of the widened
            // double 52.29999923706055.
            sheet.addCell(new Number(1, row, Double.parseDouble(Float.toString(decibel.db))));
            row++;
        }
        workbook.write();
        workbook.close();
        existing.close();
    }
}
