/*
 * Static helpers that share no state and can be called in any order. One finds the device's IP
 * address, others build, check or format text, and the rest handle picked files through content
 * URIs and MIME types. A failed IP or path lookup returns an empty string instead of throwing.
 */
package com.zalteno.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class General {

    /**
     * Walks the interfaces and addresses in the order the system lists them and returns the first
     * non-loopback one, which may be IPv4 or IPv6. It returns "" when there is none or when
     * SocketException is thrown.
     */
    public static String getMobileIP(){
        try{
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();){
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();){
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if(!inetAddress.isLoopbackAddress()){
                        return inetAddress.getHostAddress().toString();
                    }

                }
            }
        }catch (SocketException ex){
            Log.e("General", "Exception in Get IP Address: " + ex.toString());
        }
        return "";
    }

    /**
     * Adds a newline only when line does not end with '>'. For example, "a" plus "<b>" gives
     * "a<b>", "a" plus "text" gives "atext\n", and an empty line adds just "\n".
     */
    public static String processCurlResponse(String response, String line) {
        if (!line.endsWith(">")) {
            response = response + line + "\n";
        } else {
            response = response + line;
        }

        return response;
    }

    /**
     * Loops over args, so elemName needs at least as many entries. A "messages" entry must be an
     * ArrayList of alternating tag and value items, and an odd count throws at j+1. Only values
     * are escaped. For example, elemName [user, messages] with args ["a&b", [m1, hi]] and root req
     * gives <req><user>a&amp;b</user><messages><m1>hi</m1></messages></req>.
     */
    public static String convertToXML(ArrayList<String> elemName, ArrayList<Object> args, String rootName) {
        String xmlStr = "<" + rootName + ">" ;
        List innerArrayElemName = new LinkedList();
        innerArrayElemName.add("messages");

        for (int i = 0; i < args.size(); i++) {

            if (innerArrayElemName.contains(elemName.get(i))) {
                xmlStr += "<" + elemName.get(i) + ">";
                ArrayList<Object> innerArrayArgs = (ArrayList<Object>) args.get(i);

                for (int j = 0; j < innerArrayArgs.size(); j = j + 2) {
                    xmlStr += "<" + innerArrayArgs.get(j).toString() + ">" + escapeXml(innerArrayArgs.get(j+1).toString()) + "</" + innerArrayArgs.get(j).toString() + ">";
                }

                xmlStr += "</" + elemName.get(i) + ">";
            } else {
                xmlStr += "<" + elemName.get(i) + ">" + escapeXml(args.get(i).toString()) + "</" + elemName.get(i) + ">";
            }

        }

        //Closing tag for root element
        xmlStr += "</" + rootName + ">";

        return xmlStr;
    }

    /** Whether the text parses as a number, as Double.parseDouble reads it. */
    public static boolean isNumber(String text) {
        // parseDouble trims whitespace and accepts forms such as " 12 ", "1e3" and "NaN", so these
        // count as numbers. A null input throws NullPointerException, which is not caught here.
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The typed amounts of a payment form, in the same order, as text: the arguments that carry them
     * are saved with the screen, and a view can't be.
     */
    public static LinkedHashMap<String, String> amounts(LinkedHashMap<String, EditText> fields) {
        LinkedHashMap<String, String> amounts = new LinkedHashMap<String, String>();
        // Keys are copied in insertion order, so the amounts keep the order of the fields. Every
        // field must be non-null.
        for (String key : fields.keySet()) {
            amounts.put(key, fields.get(key).getText().toString());
        }
        return amounts;
    }

    /**
     * & is replaced first so that the & in the later &lt; and &gt; is not escaped again; "<a&b>"
     * becomes "&lt;a&amp;b&gt;".
     */
    private static String escapeXml(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * With decimals it rounds half up through Math.round at the given scale, then formats with
     * DecimalFormat: 1234.567 with a comma and 2 places becomes 123457/100 and prints "1,234.57".
     * With 0 places it floors instead, so 2.9 gives "2" and -2.1 gives "-3". Separators follow the
     * default locale.
     */
    public static String numberFormat(double value, boolean comma, int decimalPlaces) {
        String decimalStrFormat = "";
        String multiplier = "1";
        String integerStrFormat = "";
        String newValue = "";

        if (comma) {
            integerStrFormat = "###,###,###";
        } else {
            integerStrFormat = "###";
        }

        if (decimalPlaces == 0) {
            double floor = Math.floor(value);
            NumberFormat formatter = new DecimalFormat(integerStrFormat);
            newValue = formatter.format(floor);
        } else {
            for (int i = 0; i < decimalPlaces; i++) {
                decimalStrFormat = decimalStrFormat + "0";
                multiplier = multiplier + "0";
            }
            double d = Math.floor(Math.round((Double.valueOf(multiplier) * value)))/Double.valueOf(multiplier);
            NumberFormat formatter = new DecimalFormat(integerStrFormat + "." + decimalStrFormat);
            newValue = formatter.format(d);

            // The pattern requires no integer digit, so 0.5 formats as ".50". This adds the zero
            // to give "0.50", and turns -0.5 from "-.50" into "-0.50".
            if (d >= 0 && d < 1) {
                newValue = "0" + newValue;
            } else if (d < 0 && d > -1) {
                newValue = "-0" + newValue.substring(1);
            }
        }

        return newValue;
    }

    /**
     * Reads the MediaStore DATA column of the first row and closes the cursor before returning. A
     * null cursor falls back to the URI's own path. Any exception, for example from a result with
     * no rows, yields "".
     */
    public static String getPath(Context context, Uri contentURI) {
        String result;

        try {
            Cursor cursor = context.getContentResolver().query(contentURI, null, null, null, null);

            if (cursor == null) { // No provider row; fall back to the URI's own path
                result = contentURI.getPath();
            } else {
                try {
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    result = cursor.getString(idx);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            result = "";
            e.printStackTrace();
        }


        return result;
    }

    /**
     * A content URI asks the ContentResolver; any other scheme maps the lowercased file extension.
     * Either way the result can be null for an unknown type, and a URI with no scheme throws at
     * equals.
     */
    public static String getMIMEType(Context context, Uri uri) {
        String mimeType;

        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }

        return mimeType;
    }

    /**
     * Image types pass whatever image is, and document types pass only when image is false. So
     * "application/pdf" with image true is rejected, and null is rejected.
     */
    public static boolean validateFileType(String mimeType, boolean image) {
        List<String> allowedImageMIME = new LinkedList();
        allowedImageMIME.add("image/jpeg");
        allowedImageMIME.add("image/png");
        allowedImageMIME.add("image/gif");
        allowedImageMIME.add("image/bmp");
        allowedImageMIME.add("image/tiff");

        List<String> allowedFileMIME = new LinkedList();
        allowedFileMIME.add("application/pdf");
        allowedFileMIME.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        allowedFileMIME.add("application/msword"); // For .doc
        allowedFileMIME.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"); // For .xlsx
        allowedFileMIME.add("application/vnd.ms-excel"); // For .xls
        allowedFileMIME.add("application/zip");

        if (allowedImageMIME.contains(mimeType)) {
            return true;
        } else if (!image && allowedFileMIME.contains(mimeType)) {
            return true;
        } else {
            return false;
        }

    }
}
