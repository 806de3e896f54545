/*
 * Builds a screen-sized bitmap of repeated text rows and paints it, tiled and rotated, as a
 * watermark background Drawable. The constructor stores the text and angle and then calls
 * InitWater. InitWater picks a font size with GetTextFont, measures the text with GetFontSize and
 * draws the rows into mMarkBitmap with mMarkPaint. draw wraps that bitmap in a repeating
 * BitmapShader on the same mMarkPaint and fills a large rotated square, so InitWater must run
 * before the first draw. All sizes come from the application's display metrics, not from the
 * drawable's bounds.
 */
package com.evterix.priritix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class WaterMarkBg extends Drawable {
    private Paint paint=new Paint();

    private TextPaint mMarkPaint;
    private Bitmap mMarkBitmap;
    private String mMarkValue;
    /**
     * Rotation in degrees that draw applies after the vertical shift.
     */
    private float mDegrees;

    /**
     * Baseline y of the first row; draw shifts the canvas down by this amount before rotating.
     */
    private float m_ShowStartPos_y = 0f ;

    private float m_CheckFrameHeight = 0f ;

    private float checkFramewidth = 0f;

    private float CheckFrameHeight = 0f;

    private float FontSizeHeight = 0f;

    private int fontSize;

    private Context context;

    public WaterMarkBg(Context context, String content, int degrees,int fontSize){
        this.context=context;
        this.mMarkValue=content;
        this.mDegrees=degrees;
        this.fontSize=fontSize;

        InitWater();
    }

    //根据屏幕大小，计算字体大小
    float GetTextFont( String text ){
        //得到当前屏幕的像素尺寸：
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        float ScreenW = dm.widthPixels;//宽带
        ScreenW *= 0.90; // 取画面 90% 宽度为基本显示宽度
        float ScreenH = dm.heightPixels;//高度
        float TextW = 0f ; // 文本宽度

        // Tries whole sp sizes from 1 through 299 and keeps the first one whose measured width is
        // greater than 90% of the screen width; if no size reaches that, the result stays 1.
        float f_TextFontBest = 1f ;
        for( float f_TextFont = 1f ; f_TextFont < 300f ; f_TextFont += 1f ){
            TextW = GetFontSize( text , f_TextFont , true ) ;
            // 返回第一个使文本宽度超过显示宽度的字号
            if( ( TextW ) > ScreenW ){
                f_TextFontBest = f_TextFont ;
                break ;
            }
        }

        if( f_TextFontBest < 1.0f )
            f_TextFontBest = 1.0f ;

        return f_TextFontBest;
    }

    // 获得字体尺寸
    float GetFontSize( String text , float FontSize ,boolean GetW_H ){
        float TextW ;
        float TextH;
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        // The cast truncates the pixel size, and InitWater truncates the same way, so the measured
        // text matches the painted text.
        int p_fontsize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, FontSize, dm);//sp 转换为像素

        Paint  FontPaint;
        FontPaint= new TextPaint(Paint.ANTI_ALIAS_FLAG);
        FontPaint.setColor(0xdcdcdc );
        FontPaint.setAlpha(0xf0 );
        FontPaint.setTypeface(Typeface.create("Arial", Typeface
                .BOLD));
        FontPaint.setTextSize(p_fontsize);
        Paint.FontMetrics fontMetrics = FontPaint.getFontMetrics();
        // Height runs from the metrics' top to bottom, so it includes the space above the glyphs
        // that InitWater leaves free.
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        TextH = fontTotalHeight ;
        TextW = FontPaint.measureText(text);
        if( GetW_H == true ){
            return TextW; //获取宽度
        }else{
            return TextH; //获取高度
        }
    }
    public  void   InitWater(){
        // An empty text is replaced by a default string so that measuring and sizing always have
        // characters to work with.
        if( this.mMarkValue.length() == 0 ) {
            this.mMarkValue = "1234567890";
        }

        float f_TextFontSize = GetTextFont( this.mMarkValue ) ; // 先根据屏幕情况，计算一个合适大小的字体

        float f_CheckFontH = 0f , f_CheckFontW = 0f ; // 计算第一次字体实际大小，用于选用更加漂亮的字体间隔

        //得到当前屏幕的像素尺寸：
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        float ScreenW = dm.widthPixels;//宽带
        ScreenW = (float)( ScreenW*0.90 ); // 取画面 90% 宽度为基本显示宽度
        float ScreenH = dm.heightPixels;//高度
        this.m_CheckFrameHeight = ScreenH ;

        // 第一次获取字体
        f_CheckFontW = GetFontSize( this.mMarkValue , f_TextFontSize , true ) ;
        f_CheckFontH = GetFontSize( this.mMarkValue , f_TextFontSize , false ) ;

        int p_fontsize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, f_TextFontSize, dm);//sp 转换为像素

        mMarkPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mMarkPaint.setColor(0xdcdcdc );
        mMarkPaint.setAlpha(0x73 );
        mMarkPaint.setTextSize( p_fontsize );

        // The bitmap is the full screen size even though the rows use only 90% of the width;
        // pixels outside the rows stay transparent.
        mMarkBitmap = Bitmap.createBitmap( dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas tmpDrawCanvas = new Canvas( mMarkBitmap ) ;

        // Example: on a 1080-pixel-wide screen ScreenW is 972, so every row starts at x 48.6.
        float StartPos_x =  dTof( ( ScreenW * 0.05 ) ); // 从显示宽度的 5% 处开始画
        float StartPos_y = dTof( ( f_CheckFontH * 0.75 ) ) ; //字体开始显示位置，因为字体上方存在一段空间需要空出来，所以要 3/4 （0.75）
        m_ShowStartPos_y = StartPos_y ; // 记下填充背景图片时要平移的距离

        // Each pass draws one row and then moves down 2.5 font heights, so at least one row is
        // always drawn. The loop ends once y passes the full screen height. Example: with a font
        // height of 40, rows sit at y 30, 130, 230 and so on.
        for( int i = 0 ; true ; i++ ) {
            tmpDrawCanvas.drawText( this.mMarkValue , StartPos_x, StartPos_y , mMarkPaint ); //

            float temp_h = (float) ( f_CheckFontH * 2.5 ) ; // 行间距为字体高度的 2.5 倍
            StartPos_y += dTof( temp_h ) ;
            if( StartPos_y > ScreenH ){
                break;
            }//初始y到屏幕底端结束
        }
    }

    private static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
    public float dTof(double d){
        return (float)d;
    }
    @Override
    public void draw(@NonNull Canvas canvas) {
        // The square reaches the bounds' diagonal on every side of the pivot, so the rotated fill
        // covers the whole drawable at any angle.
        int diagonal = (int) Math.ceil(Math.hypot(getBounds().right, getBounds().bottom));
        // REPEAT on both axes tiles the screen-sized bitmap past its edges, so the large square is
        // filled everywhere.
        BitmapShader shader=new BitmapShader(mMarkBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        mMarkPaint.setShader(shader);
        canvas.save();
        // The translate comes before the rotate, so the pivot sits at the shifted origin (0,
        // m_ShowStartPos_y).
        canvas.translate(0,m_ShowStartPos_y);
        canvas.rotate(mDegrees,  0, 0);

        // Example: with bounds of 1080 by 1920 the diagonal is 2203, so the square spans from
        // -2203 to 2203 on both axes.
        RectF bounds=new RectF(-diagonal,-diagonal,diagonal,diagonal);
        canvas.drawRect(bounds, mMarkPaint);
        canvas.restore();
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int i) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
