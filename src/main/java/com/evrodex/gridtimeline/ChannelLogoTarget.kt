/*
 * Receives a loaded channel logo bitmap, wraps it as a rounded drawable placed inside the channel
 * box at the given top, stores it in the view's logo cache under its key, and asks the view to
 * redraw through postInvalidate, which may be called off the UI thread.
 */
package com.evrodex.gridtimeline

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

internal class ChannelLogoTarget(private val view:GridTimelineView,private val top:Int, private val logoKey:String,width:Int,height:Int) : CustomTarget<Bitmap>(width,height){

    override fun onLoadCleared(placeholder: Drawable?) {
    }

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val logoDrawable = RoundedBitmapDrawableFactory.create(view.resources, resource)
        // Only square bitmaps get rounded corners; other shapes keep sharp edges.
        logoDrawable.cornerRadius = if(resource.width == resource.height){
            view.toPX(5)
        }else{
            0f
        }
        // vertical offset that centres the logo inside the channel box
        val deltaHeight = ((view.mChannelBoxHeight -  view.mChannelBoxPadding * 2 - resource.height) / 2).toInt()
        // Example: box height 60, padding 5 and a bitmap 40 tall give deltaHeight 5, so the bounds
        // run from top+5 to top+45, exactly the bitmap height.
        logoDrawable.setBounds(view.mChannelBoxPadding.toInt(), (top + deltaHeight), view.mChannelBoxWidth.toInt() - view.mChannelBoxPadding.toInt(), (top + view.mChannelBoxHeight - view.mChannelBoxPadding * 2).toInt() - deltaHeight)
        view.logoDrawableCache.put(logoKey,logoDrawable)
        view.postInvalidate()
    }
}
