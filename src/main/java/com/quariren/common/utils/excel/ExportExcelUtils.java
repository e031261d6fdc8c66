/*
 * Builds an .xls workbook in memory with Apache POI and writes it to a fixed file name inside
 * filePath. It creates the folder if needed and replaces any earlier export there. Cell values
 * come from reflection over each item's fields: numbers become numeric cells, dates become text in
 * yyyy-MM-dd HH:mm:ss, null becomes an empty string, and anything else uses toString.
 */
package com.quariren.common.utils.excel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * 导出Excel: writes invokeInfo.xls into the given folder, one header row, then one row per bean
 * with its fields in declaration order (the headers name them in that order).
 */
public class ExportExcelUtils {

    private static final String FILE_NAME = "invokeInfo.xls";

    public static <T> void export(Collection<T> dataset, String filePath, String[] headers) throws Exception {
        try (Workbook workbook = new HSSFWorkbook()) {
            Sheet sheet = workbook.createSheet("invokeInfo");
            Row headerRow = sheet.createRow(0);
            for (int i = 0; i < headers.length; i++) {
                headerRow.createCell(i).setCellValue(headers[i]);
                // Width is counted in 1/256 of a character, so 20 * 256 makes each column about 20
                // characters wide.
                sheet.setColumnWidth(i, 20 * 256);
            }
            // A new formatter is made on each call, because SimpleDateFormat is not thread-safe
            // and so cannot be shared as a static field.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            int rowIndex = 1;
            // An empty dataset gives a file that holds only the header row.
            for (T item : dataset) {
                Row row = sheet.createRow(rowIndex++);
                // Fields are looked up from each item's runtime class, and getDeclaredFields
                // leaves out inherited fields, so fields declared in a superclass are not
                // exported.
                List<Field> fields = beanFields(item.getClass());
                for (int i = 0; i < fields.size(); i++) {
                    Object value = fields.get(i).get(item);
                    if (value instanceof Number) {
                        // Every number is stored as a double, so a long above 2^53 loses precision
                        // in the cell.
                        row.createCell(i).setCellValue(((Number) value).doubleValue());
                    } else if (value instanceof Date) {
                        row.createCell(i).setCellValue(sdf.format((Date) value));
                    } else {
                        row.createCell(i).setCellValue(value == null ? "" : value.toString());
                    }
                }
            }
            File dir = new File(filePath);
            // mkdirs returns false when the folder already exists, and its result is ignored; if
            // the folder is still missing, opening the stream below throws instead.
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(new File(dir, FILE_NAME))) {
                workbook.write(out);
            }
        }
    }

    private static List<Field> beanFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            // Static constants and synthetic fields, such as an inner class's reference to its
            // outer instance, are skipped, so only instance state becomes columns.
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                // setAccessible lets get() read private fields; without it, get() throws
                // IllegalAccessException.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
