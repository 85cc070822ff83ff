/*
 * Parses a plain-text level file bundled as a raw resource into levels, level words and per-game
 * table entries, and passes the three lists to the ManagerYujuGame singleton for storage. It also
 * formats elapsed time and draws random letters and game numbers. readFile is the parsing entry
 * point: it loads every line into memory and then hands the list to saveData, which walks it once
 * with a single cursor. Levels are numbered by the order of their NIVEL markers, starting at 1.
 */
package com.talririo.yujugame.utils;

import android.content.Context;

import com.talririo.yujugame.manager.ManagerYujuGame;
import com.talririo.yujugame.model.bean.Level;
import com.talririo.yujugame.model.bean.TableGame;
import com.talririo.yujugame.model.bean.Words;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Utils {


    public enum TypePopup {
        GET_TOPIC,
        GET_TIME
    }

    /**
     * Integer division drops leftover milliseconds. For example, 125000 ms gives 125 s, which is 2
     * minutes and 5 s, returned as "2:05". Minutes are not padded, so 600000 ms gives "10:00".
     */
    public static String getTime(long millis) {

        int seconds = (int) (millis / 1000);
        int minutes = seconds / 60;
        seconds = seconds - minutes * 60;
        String sseconds = "";
        if (seconds < 10) {
            sseconds = "0" + seconds;
        } else {
            sseconds += seconds;
        }
        return minutes + ":" + sseconds;
    }

    public static String getLetterRandom() {

        // A new Random is created on each call, and each of the 26 uppercase letters is equally
        // likely.
        String CHAR_LIST =
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int N = CHAR_LIST.length();
        char c = CHAR_LIST.charAt(new Random().nextInt(N));
        return String.valueOf(c);
    }

    public static void readFile(Context mContext) {

        List<String> listData = new ArrayList<>();

        try

        {

            // The resource is looked up by name at runtime. If no such resource exists,
            // getIdentifier returns 0 and openRawResource throws Resources.NotFoundException,
            // which the IOException catch below does not handle.
            InputStream is = mContext.getResources().openRawResource(mContext.getResources().getIdentifier("raw/letras", "raw", mContext.getPackageName()));

            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr, 8192);

            String line;

            while (true) {
                line = br.readLine();

                if (line != null) {
                    listData.add(line);
                } else break;
            }
            isr.close();
            is.close();
            br.close();

        } catch (
                IOException e) {
            // After a read failure, the lines read so far are still passed to saveData.
            e.printStackTrace();
        }

        saveData(listData, mContext);

    }


    /**
     * Lines before the first NIVEL are ignored. Inside a level, TEMA sets the level name from the
     * text after the first colon. PALABRAS gathers non-blank lines up to the next JUEGO line as
     * words. Each JUEGO block gathers non-blank lines as table entries for the current game
     * number.
     */
    private static void saveData(List<String> listData, Context mContext) {
        int nivel = 1;
        int game = 1;
        String word;
        List<Words> mListWords = new ArrayList<>();
        List<Level> mListLevels = new ArrayList<>();
        List<TableGame> mListTable = new ArrayList<>();

        for (int line = 0; line < listData.size(); line++) {
            // busca nivel
            if (listData.get(line).contains("NIVEL")) {
                line++;
                // estoy dentro de nivel
                while (line < listData.size()) {
                    // tema del nivel
                    if (listData.get(line).contains("TEMA")) {
                        String txt = listData.get(line).trim();
                        txt = txt.substring(txt.indexOf(":") + 1).trim();
                        Level l1 = new Level();
                        l1.setLevel(nivel);
                        l1.setName(txt);
                        line++;
                        mListLevels.add(l1);
                    }
                    // palabras del nivel
                    else if (listData.get(line).contains("PALABRAS")) {
                        line++;
                        // Game numbering restarts at 1 for each level's PALABRAS section.
                        game = 1;
                        String lineWord = listData.get(line);
                        // There is no bound check here, so a PALABRAS section must be followed by
                        // a JUEGO line somewhere later in the file.
                        while (!lineWord.contains("JUEGO")) {
                            if (!lineWord.trim().equalsIgnoreCase("")) {
                                Words w1 = new Words();
                                w1.setLevel(nivel);
                                w1.setName(lineWord.trim());
                                mListWords.add(w1);
                            }
                            line++;
                            lineWord = listData.get(line);
                        }

                    }
                    // singinifica que encontro otro nivel.
                    else if (listData.get(line).contains("NIVEL")) {
                        // Stepping back one line lets the outer for loop's increment land on this
                        // NIVEL line again, so it opens the next level after nivel has been
                        // incremented.
                        line--;
                        break;
                    }
                    // Todas las palabras del juego.
                    else if (listData.get(line).contains("JUEGO")) {
                        line++;
                        word = listData.get(line).trim();
                        while (!word.contains("JUEGO") && !word.contains("NIVEL") && line < listData.size()) {

                            if (!word.trim().equalsIgnoreCase("")) {
                                TableGame t = new TableGame();
                                t.setLevel(nivel);
                                t.setGame(game);
                                t.setContent(word.trim());
                                mListTable.add(t);
                            }
                            line++;
                            // Past the last line, word becomes empty so get is never called out of
                            // range, and the bound check then ends the loop.
                            word = line < listData.size() ? listData.get(line).trim() : "";
                        }
                        game++;
                        // Backing up one line makes the inner loop re-read the JUEGO or NIVEL line
                        // that stopped this block. For example, a second JUEGO line starts game 2.
                        line--;
                    }
                    // cualquier otra linea se salta
                    else
                        line++;
                }
                nivel++;
            }
        }
        // The three lists are saved only after the whole file has been walked.
        ManagerYujuGame.getInstance().saveListLevels(mContext, mListLevels);
        ManagerYujuGame.getInstance().saveListWords(mContext, mListWords);
        ManagerYujuGame.getInstance().saveListTable(mContext, mListTable);
    }

    public static int getGameNumber() {
        // nextInt(5) yields 0 to 4, so the result is 1 to 5.
        return new Random().nextInt(5) + 1;
    }


}
