/*
 * Keeps an in-memory list of prohibited words and checks or masks chat text against it. initialize
 * asks a gateway for the current list revision and compares it with the revision saved in
 * SharedPreferences. When no revision is saved or the gateway reports a newer one, it downloads
 * the list, AES-decrypts it into a temporary file, inflates that into wl.bin and parses it into
 * wordlist. Network replies arrive on OkHttp callback threads, so wordlist and ready are filled
 * there, and isReady reports when a build has run. internalPath must be set before initialize,
 * because every file step resolves names against it.
 */
package com.daldavel.imhero.normal.freefull.google.global.android.common.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.daldavel.imhero.normal.freefull.google.global.android.common.model.ProhibitedWordUnit;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.zip.InflaterInputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ProhibitedWord {

    /**
     * Directory for the temporary, decrypted and inflated list files; decompress, downloadWordlist
     * and makeWordlistFilter all resolve file names against it, so it must be assigned before any
     * of them runs.
     */
    public static File internalPath;

    // word-filter gateway addresses
    public static String gatewayURL = "https://api.wordfilter.example/gateway.php";
    public static String testGatewayURL = "https://test-api.wordfilter.example/gateway.php";

    /**
     * Shared by isSafe and filter. makeWordlistFilter inserts each parsed line at index 0, so the
     * list holds lines in reverse file order, and it is never cleared, so it grows with each
     * build.
     */
    static ArrayList<ProhibitedWordUnit> wordlist = new ArrayList<ProhibitedWordUnit>();

    /**
     * Set to true only inside initialize's callbacks, after makeWordlistFilter has been called on
     * the chosen path.
     */
    static boolean ready = false;

    public static native void callbackWordlist(int code, String data);

    /**
     * Returns false on the first list word found anywhere inside message, and true when none is
     * found, which includes the case where wordlist is still empty because initialize has not
     * finished.
     */
    public static boolean isSafe(String message, String lang, String country, String usage) {
        boolean safe = true;

        for (ProhibitedWordUnit unit : wordlist) {
            if (message.contains(unit.getWord())) {
                safe = false;
                break;
            }
        }

        return safe;
    }

    /**
     * Masks list words with asterisks of equal length. A message equal to one word is masked whole
     * and returned at once; otherwise every contained word is replaced at every position. With
     * wordlist holding "bad", the message "bad" becomes "***" and "so bad badge" becomes "so ***
     * ***ge".
     */
    public static String filter(String message, String lang, String country, String usage) {
        // exact match
        for (ProhibitedWordUnit unit : wordlist) {
            if (message.equals(unit.getWord())) {
                String res = "";
                for (int i=0; i < unit.getWord().length(); i++) {
                    res += "*";
                }

                message = message.replace(unit.getWord(), res);
                return message;
            }
        }

        // partial-match: every contained word is masked
        for (ProhibitedWordUnit unit : wordlist) {
            if (message.contains(unit.getWord())) {
                String res = "";
                for (int i=0; i < unit.getWord().length(); i++) {
                    res += "*";
                }

                // Later words are searched in the text already masked by earlier ones, so a word
                // that overlaps an earlier masked word may no longer match.
                message = message.replace(unit.getWord(), res);
            }
        }

        return message;
    }

    public static boolean isReady() {
        return ready;
    }

    /**
     * Inflates the zlib stream in internalPath/filename into internalPath/outputFilename, copying
     * 1024 bytes at a time and replacing any existing output file.
     */
    protected static void decompress(String filename, String outputFilename) throws FileNotFoundException, IOException {
        File compressedData = new File(internalPath, filename);
        InputStream compressedDataStream = new FileInputStream(compressedData);
        InflaterInputStream inflaterInputStream = new InflaterInputStream(compressedDataStream);
        File outputFile = new File(internalPath, outputFilename);
        OutputStream outputFileStream = new FileOutputStream(outputFile);
        
        byte[] data = new byte[1024];
        int count;
        while((count = inflaterInputStream.read(data))!=-1){
            outputFileStream.write(data, 0, count);
        }
        outputFileStream.flush();
        outputFileStream.close();
        inflaterInputStream.close();
        compressedDataStream.close();
    }

    /**
     * Posts a bundle-info JSON request asynchronously and hands callback the integer at
     * bundleInfo.revision, or null when the request itself fails. If the body does not parse or
     * lacks that field, the exception is printed and callback is not called.
     */
    protected static void getRevision(String url, final ObjectCallback callback) {
        OkHttpClient client = new OkHttpClient();
        
        JSONObject jsonInput = new JSONObject();
        // put data
        try {
            jsonInput.put("type", "RequestWordfilterGetBundleInfo");
            jsonInput.put("appId", "YOUR_APP_ID");
            jsonInput.put("game", "imhero");
            jsonInput.put("revision", 1);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        RequestBody reqBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonInput.toString());
        Request request = new Request.Builder().url(url).post(reqBody).build();

        // enqueue returns at once; the callback below runs later on an OkHttp thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.callback(null);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                final String jsonData = response.body().string();
                
                try {
                    Integer revision = new JSONObject(jsonData).getJSONObject("bundleInfo").getInt("revision");
                    callback.callback(revision);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs three steps in order: the same bundle-info request to learn the list URL, a GET of that
     * URL, then a streaming decrypt into tmpfile.bin followed by decompress into wl.bin. callback
     * gets "Success" after both files are written and "Failed" only when the GET fails; other
     * failures are printed without calling it.
     */
    protected static void downloadWordlist(String url, final ObjectCallback callback) {
        OkHttpClient client = new OkHttpClient();
        
        JSONObject jsonInput = new JSONObject();
        // put data
        try {
            jsonInput.put("type", "RequestWordfilterGetBundleInfo");
            jsonInput.put("appId", "YOUR_APP_ID");
            jsonInput.put("game", "imhero");
            jsonInput.put("revision", 1);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        RequestBody reqBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonInput.toString());
        Request request = new Request.Builder().url(url).post(reqBody).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("TEST", "JSON REQUEST FAILED");
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                final String jsonData = response.body().string();
                
                try {
                    // The gateway reply supplies the download location, so the second request can
                    // only be built after this parse.
                    String url = new JSONObject(jsonData).getJSONObject("bundleInfo").getString("url");

                    Request request = new Request.Builder().url(url).build();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("Error", "금칙어 리스트 가져오기 실패");
                            callback.callback("Failed");
                        }

                        @Override
                        public void onResponse(Call call, okhttp3.Response response) throws IOException {
                            try {
                                String filename = "tmpfile.bin";
                                String outputFilename = "wl.bin";
                                // The downloaded body is ciphertext; it is decrypted while it
                                // streams, so the whole body is never held in memory.
                                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

                                // all-zero IV
                                byte[] ivBytes = new byte[16];
                                byte[] keyBytes = "AES_KEY_16_BYTES".getBytes("UTF-8");

                                SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
                                IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);
                                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

                                InputStream is = response.body().byteStream();
                                BufferedInputStream input = new BufferedInputStream(is);
                                File file = new File(internalPath, filename);
                                OutputStream output = new FileOutputStream(file);
                                byte[] data = new byte[1024];
                                int count;
                                byte[] results;
                                while ((count = input.read(data)) != -1) {
                                    // update returns null when the input gathered so far does not
                                    // yet yield any output, so nothing is written for that read.
                                    results = cipher.update(data, 0, count);
                                    if (results == null) continue;
                                    output.write(results, 0, results.length);
                                }
                                // doFinal decrypts the held-back last block and strips the PKCS5
                                // padding; a body that does not decrypt properly fails here with
                                // BadPaddingException or IllegalBlockSizeException.
                                results = cipher.doFinal();
                                output.write(results, 0, results.length);
                                output.flush();
                                output.close();
                                input.close();

                                // Runs only after the decrypted file is flushed and closed,
                                // because decompress reopens it by name.
                                decompress(filename, outputFilename);

                                callback.callback("Success");
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                            } catch (NoSuchPaddingException e) {
                                e.printStackTrace();
                            } catch (InvalidKeyException e) {
                                e.printStackTrace();
                            } catch (InvalidAlgorithmParameterException e) {
                                e.printStackTrace();
                            } catch (IllegalBlockSizeException e) {
                                e.printStackTrace();
                            } catch (BadPaddingException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads internalPath/filename as text, one entry per line, splitting each line on tabs into
     * the four fields passed to ProhibitedWordUnit, so each line must hold at least four fields. A
     * missing file is printed and leaves wordlist unchanged.
     */
    protected static void makeWordlistFilter(String filename) {
        try{
            File outputFile = new File(internalPath, filename);
            InputStream instream = new FileInputStream(outputFile);

            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader reader = new BufferedReader(inputreader);
            String line = "";

            while(( line = reader.readLine()) != null){
                String[] splitData = line.split("\t");
                wordlist.add(0, new ProhibitedWordUnit(splitData[0], splitData[1], splitData[2], splitData[3]));
            }

            reader.close();
            inputreader.close();
            instream.close();
        }catch (java.io.FileNotFoundException ex) { ex.printStackTrace(); }
        catch (java.io.IOException ex) { ex.printStackTrace(); }
    }

    /**
     * Chooses a path from the revision stored under "revision" in the "prohibited_word"
     * preferences. With none stored it always downloads; otherwise it downloads only when the
     * gateway reports a higher number. For example, stored "3" with gateway 5 downloads and, on
     * "Success", saves "5"; gateway 3 or no answer rebuilds from the saved file. Each build adds
     * to wordlist, so this belongs once per start.
     */
    public static void initialize(Context context) {
        // 마지막 리비젼 불러오기
        SharedPreferences pref = context.getSharedPreferences("prohibited_word", Context.MODE_PRIVATE);
        final String revision = pref.getString("revision", "");

        if(revision.equals("")) {
            getRevision(gatewayURL, new ObjectCallback() {
                public void callback(Object object) {
                    final Integer revision = (Integer)object;
                    if (revision == null) return;   // no revision, no list: the next start asks again
                    // 금칙어 목록 다운로드 및 복호화
                    downloadWordlist(gatewayURL, new ObjectCallback() {
                        public void callback(Object object) {
                            if (!"Success".equals(object)) return;   // the next start asks again
                            // 금칙어 목록 갱신
                            makeWordlistFilter(pref.getString("wordlistname", "wl.bin"));
                            
                            // 리비젼 저장
                            SharedPreferences pref = context.getSharedPreferences("prohibited_word", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("revision", revision.toString());
                            editor.putString("wordlistname", "wl.bin");
                            editor.commit();

                            ready = true;
                        }
                    });
                }
            });
        } else {
            // The stored values come only from toString of an Integer revision in the callbacks
            // below, so they parse as integers.
            final int r = Integer.parseInt(revision);
            // 새로운 리비젼 체크
            getRevision(gatewayURL, new ObjectCallback() {
                public void callback(Object object) {
                    final Integer cr = (Integer)object;
                    // A failed revision query falls back to the previously saved list rather than
                    // leaving ready false.
                    if(cr == null || r >= cr) {
                        // 이전 업데이트해놓은 금칙어 목록 갱신
                        makeWordlistFilter(pref.getString("wordlistname", "wl.bin"));
                        ready = true;
                    } else {
                        // 금칙어 목록 다운로드 및 복호화
                        downloadWordlist(gatewayURL, new ObjectCallback() {
                            public void callback(Object object) {
                                // 금칙어 목록 갱신
                                makeWordlistFilter(pref.getString("wordlistname", "wl.bin"));

                                // 리비젼 저장
                                SharedPreferences pref = context.getSharedPreferences("prohibited_word", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                // Only a successful download advances the stored revision;
                                // otherwise the old value is kept, so the next start compares
                                // again.
                                editor.putString("revision", "Success".equals(object) ? cr.toString() : revision);
                                editor.putString("wordlistname", "wl.bin");
                                editor.commit();

                                ready = true;
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Sends a bundle-info request with its own field values to the test gateway; the reply is only
     * logged.
     */
    public static void test() {
        OkHttpClient client = new OkHttpClient();
        
        JSONObject jsonInput = new JSONObject();
        // put data
        try {
            jsonInput.put("type", "RequestWordfilterGetBundleInfo");
            jsonInput.put("appId", "YOUR_TEST_APP_ID");
            jsonInput.put("game", "Bg");
            jsonInput.put("revision", 10);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        RequestBody reqBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonInput.toString());
        Request request = new Request.Builder().url(testGatewayURL).post(reqBody).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("TEST", "JSON REQUEST FAILED");
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                final String jsonData = response.body().string();
                Log.v("TEST", jsonData);
            }
        });
    }
}
