/*
 * Holds one timeline row: its shows and its vertical bounds, which are stored unscrolled and
 * shifted by the viewport offset when read.
 */
package com.evrodex.gridtimeline

import android.graphics.PointF

data class  Channel(var id:String = "",
                      var name:String = "NONE",
                      var logoUrl:String = "",
                      var number:String? = null,
                      var shows:MutableList<ShowCell> = ArrayList(),
                      var originChannelTop:Float = -1f,
                      var originChannelBottom:Float = -1f
){

    /**
     * Example: originChannelTop 120 with viewPort.y -40 gives 80 on screen.
     */
    fun getCurrentChannelTop(viewPort:PointF):Float{
        return originChannelTop + viewPort.y
    }

    fun getCurrentChannelBottom(viewPort:PointF):Float{
        return originChannelBottom + viewPort.y
    }
}
