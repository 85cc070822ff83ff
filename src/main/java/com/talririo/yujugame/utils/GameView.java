/*
 * Draws the letter grid and the lines of found words, and turns a finger drag across the grid into
 * a candidate word. setValues must run first: it supplies the grid, the view size from which cell
 * sizes are derived, and the Game. Each touch maps to a cell, and the cells visited are collected
 * in mListLineWords. touch_move redraws the guide path from the start cell toward the current one
 * and calls verifyLetter, which reads the letters between the first and last collected cells in
 * one of eight directions and asks Game.isCorrectWord. A match adds a MapLine to the game and
 * notifies the IOlistener.
 */
package com.talririo.yujugame.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talririo.yujugame.manager.ManagerYujuGame;
import com.talririo.yujugame.model.Game;
import com.talririo.yujugame.model.MapLine;
import com.talririo.yujugame.model.MapWords;

import java.util.ArrayList;
import java.util.List;

public class GameView extends View {
    private final static float STROKE_WIDTH = 45;
    /**
     * Copied into paint and paintHelp in the constructor; changing it later does not recolor them.
     */
    public int color = Color.argb(85, 85, 85, 85);
    /**
     * Cell size in pixels, from integer division of the view size by the grid size in setValues.
     * It is zero until then, so a touch before setValues divides by zero.
     */
    int cellWidth, cellHeight;
    private Paint paint;
    private Path path;
    private int mX, mY;
    Paint paintText = new Paint();
    private Paint paintHelp;
    private Game game;
    private IOlistener mListener;
    private int height = 0, width = 0;
    /**
     * Grid letters, read as listWords.get(row).get(col).
     */
    private List<List<String>> listWords = new ArrayList<List<String>>();
    /**
     * Cells touched during the current drag, with consecutive repeats dropped; in MapWords, posx
     * holds the row and posy the column.
     */
    private List<MapWords> mListLineWords;
    private int initPosX;
    private int initPosY;
    /**
     * Last cell added to mListLineWords, in the same row/column layout; -1 means no cell has been
     * added in this drag yet.
     */
    private MapWords lastPos = new MapWords();

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(STROKE_WIDTH);
        path = new Path();
        paintHelp = new Paint();
        paintHelp.setAntiAlias(true);
        paintHelp.setColor(color);
        paintHelp.setStyle(Paint.Style.STROKE);
        paintHelp.setStrokeJoin(Paint.Join.ROUND);
        paintHelp.setStrokeWidth(STROKE_WIDTH);
        mListLineWords = new ArrayList<MapWords>();
        lastPos.setPosx(-1);
        lastPos.setPosy(-1);
    }

    public void setObserver(IOlistener l) {
        this.mListener = l;
    }

    public void clear() {
        path.reset();
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The grid and found lines are drawn only after setValues has given a size; the drag path
        // is drawn on every frame.
        if (height > 0 && width > 0) {
            completeData(canvas);
        }

        canvas.drawPath(path, paintHelp);

    }

    private void completeData(Canvas canvas) {

        /**SE DIBUJA EL GRID DE LETRAS EN EL CANVA **/

        String wordI;//Palabra con la letra para escribir en el GRID
        // Letters take 60% of the cell width.
        int sizeChar = (int) (cellWidth * .6);//TAMANO DE LA LETRA
        paintText.setColor(Color.BLACK);
        paintText.setTextSize(sizeChar);
        paintText.setTextAlign(Paint.Align.CENTER);
        int dw = 0;
        int dh = 0;
        for (int col = 0; col < ManagerYujuGame.MAX_COLUMNAS; col++) {
            for (int row = 0; row < ManagerYujuGame.MAX_FILAS; row++) {
                wordI = listWords.get(row).get(col);
                // Text is centered in its column, and its baseline sits above the cell bottom by
                // half the spare height: cellHeight 100 and sizeChar 60 put it 80 px below the
                // cell top.
                canvas.drawText(wordI, cellWidth / 2 + dw, cellHeight + dh - (cellHeight - sizeChar) / 2,
                        paintText);
                dh += cellHeight;
            }
            dh = 0;
            dw += cellWidth;
        }

        /**SE DIBUJAN LAS LINEAS DE LAS PALABRAS ENCONTRADAS **/
        Paint linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(STROKE_WIDTH);
        // Line q takes lineColors[q], so game.mList must not grow past 11 entries.
        for (int q = 0; q < game.mList.size(); q++) {
            linePaint.setColor(game.lineColors[q]);
            canvas.drawLine(game.mList.get(q).x1, game.mList.get(q).y1, game.mList.get(q).x2, game.mList.get(q).y2, linePaint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Converts pixels to cells: jw is the column and iw the row. Points outside the grid still
        // reach the switch below but are not added to the drag.
        int jw = (int) x / cellWidth;
        int iw = (int) y / cellHeight;

        if (iw >= 0 && jw >= 0 && iw < ManagerYujuGame.MAX_FILAS && jw < ManagerYujuGame.MAX_COLUMNAS) {
            addLinesWord(jw, iw);
        }
        // verifyLetter runs on each move as well as on release, so a word is accepted as soon as
        // the drag covers it; isCorrectWord refuses it a second time.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(jw, iw);
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(jw, iw);
                break;
            // On release the word is checked once more, then the drag state is reset so the next
            // drag starts with an empty cell list.
            case MotionEvent.ACTION_UP:
                touch_up();
                verifyLetter();
                lastPos.setPosx(-1);
                lastPos.setPosy(-1);
                mListLineWords = new ArrayList<MapWords>();
                break;
            // A drag taken away by the system counts nothing and leaves no cells for the next one.
            case MotionEvent.ACTION_CANCEL:
                touch_up();
                lastPos.setPosx(-1);
                lastPos.setPosy(-1);
                mListLineWords = new ArrayList<MapWords>();
                break;
            default:
                // Other actions are not consumed, though a cell inside the grid was already added
                // above.
                return false;
        }

        invalidate();
        return true;
    }

    /**
     * Starts the guide path at the center of the touched cell and keeps that cell as the fixed
     * start of the drag.
     */
    private void touch_start(int px, int py) {
        float x = getPoint(px, true);
        float y = getPoint(py, false);
        path.reset();
        path.moveTo(x, y);
        mX = px;
        mY = py;
        initPosX = mX;
        initPosY = mY;
    }

    /**
     * Center of cell var in pixels: with cellWidth 100, cell 2 gives 3*100 - 50 = 250.
     */
    private float getPoint(int var, Boolean isX) {
        if (isX) {
            return (var + 1) * cellWidth - cellWidth / 2;
        } else {

            return ((var + 1) * cellHeight - cellHeight / 2);
        }
    }

    /**
     * Rebuilds the path from the start cell through each cell center toward the current cell.
     * Straight moves cover every cell in the row or column. Diagonal moves stop when either the
     * row or the column reaches the finger, so an off-angle drag is cut to the 45-degree line.
     * Dragging back to the start cell leaves only the starting point.
     */
    private void touch_move(int px, int py) {
        path.reset();
        path.moveTo(getPoint(initPosX, true), getPoint(initPosY, false));
        if (initPosY == py && px > initPosX) {
            //DERECHA
            for (int i = initPosX; i <= px; i++) {
                path.lineTo(getPoint(i, true), getPoint(initPosY, false));
            }

        } else if (initPosY == py && px < initPosX) {
            //IZQUIERDA
            for (int i = initPosX; i >= px; i--) {
                path.lineTo(getPoint(i, true), getPoint(initPosY, false));
            }

        } else if (initPosX == px && py > initPosY) {
            //ABAJO
            for (int i = initPosY; i <= py; i++) {
                path.lineTo(getPoint(initPosX, true), getPoint(i, false));
            }
        } else if (initPosX == px && py < initPosY) {
            //ARRIBA
            for (int i = initPosY; i >= py; i--) {
                path.lineTo(getPoint(initPosX, true), getPoint(i, false));
            }
        } else if (px > initPosX && py > initPosY) {
            //DIAGONAL - ABAJO - DERECHA
            for (int i = initPosY, j = initPosX; i <= py && j <= px; i++, j++) {
                path.lineTo(getPoint(j, true), getPoint(i, false));
            }
        } else if (px > initPosX && py < initPosY) {
            //DIAGONAL - ARRIBA - DERECHA
            for (int i = initPosY, j = initPosX; i >= py && j <= px; i--, j++) {
                path.lineTo(getPoint(j, true), getPoint(i, false));
            }
        } else if (px < initPosX && py < initPosY) {
            //DIAGONAL - ARRIBA - IZQUIERDA
            for (int i = initPosY, j = initPosX; i >= py && j >= px; i--, j--) {
                path.lineTo(getPoint(j, true), getPoint(i, false));
            }
        } else if (px < initPosX && py > initPosY) {
            //DIAGONAL - ABAJO - IZQUIERDA
            for (int i = initPosY, j = initPosX; i <= py && j >= px; i++, j--) {
                path.lineTo(getPoint(j, true), getPoint(i, false));
            }
        }
        verifyLetter();
    }

    /**
     * Clears the guide path so nothing is drawn once the drag ends.
     */
    private void touch_up() {

        mX = -1;
        mY = -1;

        path.reset();
    }

    /**
     * Reads the letters from the first to the last collected cell and checks them with the game;
     * fewer than two cells never make a word. Only the end cells set the direction, and cells in
     * between are not checked for lying in line. Here X names rows and Y names columns, matching
     * MapWords.
     */
    private void verifyLetter() {
        StringBuilder st = new StringBuilder();
        int initPosy = 0;
        int initPosx = 0;
        int finPosy = 0;
        int finPosx = 0;
        if (mListLineWords.size() > 1) {
            int inicialX = mListLineWords.get(0).getPosx();
            int inicialY = mListLineWords.get(0).getPosy();
            int finX = mListLineWords.get(mListLineWords.size() - 1).getPosx();
            int finY = mListLineWords.get(mListLineWords.size() - 1).getPosy();

            if (inicialY == finY && finX > inicialX) {
                //ABAJO
                int var = inicialX;
                // The loop leaves var one past the end cell, so finPosx steps back by one: rows 2
                // to 5 end with var 6 and finPosx 5.
                for (var = inicialX; var <= finX; var++) {
                    st.append(listWords.get(var).get(inicialY));
                }
                initPosy = inicialY;
                initPosx = inicialX;
                finPosy = inicialY;
                finPosx = var - 1;
            } else if (inicialY == finY && finX < inicialX) {
                //ARRIBA
                int var = inicialX;
                for (var = inicialX; var >= finX; var--) {
                    st.append(listWords.get(var).get(inicialY));
                }
                initPosy = inicialY;
                initPosx = inicialX;
                finPosy = inicialY;
                finPosx = var + 1;
            } else if (inicialX == finX && finY > inicialY) {
                //DERECHA
                int var = inicialY;
                for (var = inicialY; var <= finY; var++) {
                    st.append(listWords.get(inicialX).get(var));
                }
                initPosy = inicialY;
                initPosx = inicialX;
                finPosy = var - 1;
                finPosx = inicialX;
            } else if (inicialX == finX && finY < inicialY) {
                //IZQUIERDA
                int var = inicialY;
                for (var = inicialY; var >= finY; var--) {
                    st.append(listWords.get(inicialX).get(var));
                }
                initPosy = inicialY;
                initPosx = inicialX;
                finPosy = var + 1;
                finPosx = inicialX;
            } else if (finX > inicialX && finY > inicialY) {
                int var = inicialX, var2 = inicialY;
                //DIAGONAL - ABAJO - DERECHA
                for (int i = inicialY, j = inicialX; i <= finY && j <= finX; i++, j++) {
                    st.append(listWords.get(j).get(i));
                    var2 = i;
                    var = j;
                }
                initPosy = inicialY;
                initPosx = inicialX;
                finPosy = var2;
                finPosx = var;
            } else if (finX > inicialX && finY < inicialY) {
                //DIAGONAL - ABAJO - IZQUIERDA
                int var = inicialX, var2 = inicialY;
                for (int i = inicialY, j = inicialX; i >= finY && j <= finX; i--, j++) {
                    st.append(listWords.get(j).get(i));
                    var2 = i;
                    var = j;
                }
                initPosy = inicialY;
                initPosx = inicialX;
                finPosy = var2;
                finPosx = var;
            } else if (finX < inicialX && finY < inicialY) {
                //DIAGONAL - ARRIBA - IZQUIERDA
                int var = inicialX, var2 = inicialY;
                for (int i = inicialY, j = inicialX; i >= finY && j >= finX; i--, j--) {
                    st.append(listWords.get(j).get(i));
                    var2 = i;
                    var = j;
                }
                initPosy = inicialY;
                initPosx = inicialX;
                finPosy = var2;
                finPosx = var;
            } else if (finX < inicialX && finY > inicialY) {
                //DIAGONAL - ARRIBA - DERECHA
                int var = inicialX, var2 = inicialY;
                for (int i = inicialY, j = inicialX; i <= finY && j >= finX; i++, j--) {
                    st.append(listWords.get(j).get(i));
                    var2 = i;
                    var = j;
                }
                initPosy = inicialY;
                initPosx = inicialX;
                finPosy = var2;
                finPosx = var;
            }

            //AGREGA LINEAS Y COLOREA SI LA PALABRA SE ENCONTRO EN EL GRID
            int posLetter = game.isCorrectWord(st.toString());
            if (posLetter != -1) {
                MapLine m = new MapLine((initPosy + 1) * cellWidth - cellWidth / 2, (initPosx + 1) * cellHeight - cellHeight / 2,
                        (finPosy + 1) * cellWidth - cellWidth / 2, (finPosx + 1) * cellHeight - cellHeight / 2);
                game.mList.add(m);
                //PINTA LAS LETRAS
                if (mListener != null) {
                    mListener.paintLetter(posLetter);
                }
            }
        }

    }

    /**
     * Adds the cell (px column, py row) unless it equals the last one added, so holding a finger
     * still adds nothing.
     */
    private void addLinesWord(int px, int py) {
        if (lastPos.getPosx() != py || lastPos.getPosy() != px) {
            MapWords mw = new MapWords();
            mw.setPosx(py);
            mw.setPosy(px);
            lastPos.setPosx(py);
            lastPos.setPosy(px);
            mListLineWords.add(mw);
        }
    }

    /**
     * Sets the drag-path stroke to 70% of the cell width; clear then redraws with the new data.
     */
    public void setValues(int height, int width, List<List<String>> mList, Game init_game) {
        this.height = height;
        this.width = width;
        this.listWords = mList;

        this.cellWidth = this.width / ManagerYujuGame.MAX_COLUMNAS;
        this.cellHeight = this.height / ManagerYujuGame.MAX_FILAS;
        int sizeChar = (int) (cellWidth * .7);//ANCHO DEL TRAZO
        paint.setStrokeWidth(sizeChar);
        paintHelp.setStrokeWidth(sizeChar);
        this.game = init_game;
        clear();
    }

    /**
     * Swaps in a new grid and keeps the cell sizes in step with the view size; the Game is not
     * changed.
     */
    public void setListWords(List<List<String>> mList) {
        this.listWords = mList;
        if (width > 0 && height > 0) {
            this.cellWidth = this.width / ManagerYujuGame.MAX_COLUMNAS;
            this.cellHeight = this.height / ManagerYujuGame.MAX_FILAS;
        }
        clear();
    }

}
