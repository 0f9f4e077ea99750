/*
 * Pairs a Path with the Paint used to draw it; both copy constructors build new Path and Paint
 * objects, so later edits to the source leave the copy unchanged.
 */
package com.dalnovia.autocutoutautophotocutpaste;

import android.graphics.Paint;
import android.graphics.Path;

public class DALNOVIA_MyPath {

     public Path path;
     public Paint paint;

    DALNOVIA_MyPath(){

        this.path = new Path();
        this.paint = new Paint();


    }

    DALNOVIA_MyPath(DALNOVIA_MyPath mypath){

        path = new Path(mypath.path);
        paint = new Paint(mypath.paint);


    }

    DALNOVIA_MyPath(Path p,Paint pa){

        path = new Path(p);
        paint = new Paint(pa);

    }

}
