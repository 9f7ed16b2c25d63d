/*
 * Converts a legacy Word .doc file into an HTML string with Apache POI's WordToHtmlConverter, and
 * saves its embedded pictures in a pic folder under the doc cache directory. writeOutput does the
 * whole job: it parses the file, writes every picture to disk under a shared timestamp prefix,
 * runs the converter, serializes the resulting DOM as HTML and passes the text to the listener's
 * onFileReady. DocPictureSaver gives the converter the same paths that the picture loop wrote, so
 * image references in the HTML point at those files. The running flag is cleared by readInput and
 * set by cancel; writeOutput checks it between steps and stops at the next check.
 */
package com.baidu;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.converter.AbstractWordConverter;
import org.apache.poi.hwpf.converter.PicturesManager;
import org.apache.poi.hwpf.converter.WordToHtmlConverter;
import org.apache.poi.hwpf.usermodel.Picture;
import org.apache.poi.hwpf.usermodel.PictureType;

public class DocConverter extends DocumentLoader {


    /**
     * Created anew on each writeOutput call; it builds the DOM that is serialized at the end.
     */
    private AbstractWordConverter htmlConverter;

    public DocConverter(Context context, OfficeCallback listener, String path) {
        super(context, listener);
        this.filePath = path;
        this.extension = "doc";
    }

    @Override
    public void cancel() {
        // A true value is the stop signal here: writeOutput only goes on while running is false.
        running = true;
    }

    @Override
    protected void parseXml() {
        // Only empties the doc cache; the actual parsing happens in writeOutput.
        OfficeFileUtils.clearCache(extension);

    }

    @Override
    protected void readInput() {
        // Clears the stop flag so that a fresh conversion can run after an earlier cancel.
        running = false;

    }

    @Override
    public void writeOutput() throws IOException, ParserConfigurationException, TransformerException {
        // The whole file is loaded into POI's model before the first flag check, so cancel cannot
        // interrupt this step.
        HWPFDocument wordDocument = new HWPFDocument(new FileInputStream(filePath));
        htmlConverter = new WordToHtmlConverter(
                DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .newDocument());
        if (!running) {
            String cacheDir = OfficeFileUtils.getPublicCacheDir(extension);
            File file = new File(cacheDir);
            file.delete();
            File imageDir = new File(cacheDir + File.separator + "pic");
            imageDir.mkdirs();
            // One timestamp per conversion prefixes every picture file name, giving names such as
            // <millis>_<suggested name>.
            String fileTimestamp = String.valueOf(System
                    .currentTimeMillis());
            // Must be set before processDocument so that the converter asks this saver for each
            // picture's path.
            htmlConverter.setPicturesManager(new DocPictureSaver(cacheDir,
                    fileTimestamp));
            List pics = wordDocument.getPicturesTable().getAllPictures();
            if (!running) {
                if (pics != null) {
                    Picture pic;
                    for (Object aPic : pics) {
                        // Each picture is written on its own; a failure is printed and the loop
                        // moves on, so one bad image does not stop the conversion.
                        try {
                            pic = (Picture) aPic;
                            FileOutputStream out = new FileOutputStream(cacheDir
                                    + File.separator
                                    + "pic"
                                    + File.separator
                                    + fileTimestamp
                                    + "_"
                                    + pic.suggestFullFileName());
                            // The finally block closes the stream even when writing the image
                            // throws.
                            try {
                                pic.writeImageContent(out);
                            } finally {
                                out.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!running) {
                    htmlConverter.processDocument(wordDocument);
                    if (!running) {
                        StringWriter sWriter = new StringWriter();
                        // Serializes with method html, UTF-8 and indentation into an in-memory
                        // string, which the listener receives in place of a file path.
                        Transformer transformer = TransformerFactory.newInstance().newTransformer();
                        transformer.setOutputProperty("encoding", "UTF-8");
                        transformer.setOutputProperty("indent", "yes");
                        transformer.setOutputProperty("method", "html");
                        transformer.transform(new DOMSource(htmlConverter.getDocument()), new StreamResult(sWriter));
                        listener.onFileReady(sWriter.toString());
                    }
                }
            }
        }
    }

    /**
     * Writes nothing itself: it only returns the path of a file that the picture loop in
     * writeOutput already wrote, built from the same cacheDir/pic/timestamp_name pattern, so both
     * must stay in step or the HTML points at missing images.
     */
    class DocPictureSaver implements PicturesManager {
        private final String outputDir;
        private final String fileTimestamp;

        DocPictureSaver(String outputDir, String fileTimestamp) {
            this.outputDir = outputDir;
            this.fileTimestamp = fileTimestamp;
        }

        /**
         * The bytes, type and size are ignored; the returned path depends only on the suggested
         * name.
         */
        public String savePicture(byte[] content, PictureType pictureType,
                                  String suggestedName, float widthInches, float heightInches) {
            return outputDir + File.separator + "pic" + File.separator
                    + fileTimestamp + "_" + suggestedName;
        }
    }
}
