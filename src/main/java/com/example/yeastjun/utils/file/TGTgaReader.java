/*
 * Decodes TGA images into an ARGB_8888 Bitmap: uncompressed 24- or 32-bit true-colour images, with
 * every other header treated as run-length encoded. getImage reads a whole file into memory, hands
 * the bytes to decode and returns null on any exception. decode walks the byte array through the
 * static read cursor offset, which every call shares and which is reset to 0 at the start of each
 * decode.
 */
package com.example.yeastjun.utils.file;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class TGTgaReader {
    /**
     * Turns a signed byte into its unsigned value; for example, -1 becomes 255 and -128 becomes
     * 128.
     */
    private static int btoi(byte b){
        int i;
        i=b;
        if(i<0){
            i=256+i;
        }
        return i;
    }

    private static int offset;
    private static int read(byte data[]){
        return btoi(data[offset++]);
    }
    public static Bitmap decode(byte data[])
            throws IOException{
        offset=0;
        for(int i=0;i<12;i++)
            read(data); //头标志位
        // Width and height are little-endian 16-bit values read low byte first: the bytes 0x80 and
        // 0x02 give 128 + (2<<8) = 640.
        int width=read(data)+(read(data)<<8);
        int height=read(data)+(read(data)<<8);
        read(data);
        read(data);
        // Skips the image ID field, whose length is header byte 0, so the cursor lands on the
        // first pixel.
        offset+=btoi(data[0]);
        Bitmap bmp;
        int pixels[];
        // This local offset shadows the static read cursor: the local one indexes pixels while
        // read() keeps advancing the static one.
        int offset=0;
        int totalPixels=width*height;
        int leftPixels=totalPixels;
        pixels=new int[totalPixels];
        // Byte 2 is the image type and byte 16 the bits per pixel. Pixels are stored as blue,
        // green, red, then alpha.
        if(data[2]==2&&data[16]==32){ //Targa, RGB, 32bit.
            while(leftPixels>0){

                int b=read(data);
                int g=read(data)<<8;
                int r=read(data)<<16;
                int a=read(data)<<24;
                pixels[offset]=a|r|g|b;

                leftPixels--;
                offset++;
            }
        }else if(data[2]==2&&data[16]==24){ //Targa, RGB, 24 bit.
            while(leftPixels>0){
                // 24-bit pixels carry no alpha, so full opacity is forced.
                int a=0xFF000000;
                int b=read(data);
                int g=read(data)<<8;
                int r=read(data)<<16;
                pixels[offset]=a|r|g|b;

                leftPixels--;
                offset++;
            }
        }else{ //RLE
            while(leftPixels>0){
                int au=read(data);
                // A clear high bit marks a raw packet of au+1 literal pixels. A set high bit marks
                // a run in which one pixel repeats (au&0x7f)+1 times; for example, 0x83 gives 4
                // copies.
                if((au&0x80)==0){

                    for(int i=0;i<=au;i++){
                        int b=read(data);
                        int g=read(data)<<8;
                        int r=read(data)<<16;
                        int a=data[16]==32?read(data)<<24:0xFF000000;
                        pixels[offset]=a|r|g|b;
                        offset++;
                    }
                }else{
                    au=au&0x7f;
                    int b=read(data);
                    int g=read(data)<<8;
                    int r=read(data)<<16;
                    int a=data[16]==32?read(data)<<24:0xFF000000;
                    int color=a|r|g|b;
                    for(int i=0;i<=au;i++){
                        pixels[offset]=color;
                        offset++;
                    }
                }
                // In both branches au holds the pixel count minus one, so au+1 pixels are
                // accounted for.
                leftPixels-=au+1;
            }
        }
        bmp=Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        // When bit 0x20 of descriptor byte 17 is clear, rows are stored bottom-up, so starting at
        // the last row with a negative stride flips the image upright.
        if((data[17]&0x20)==0){ //origin at bottom left
            bmp.setPixels(pixels,(height-1)*width,-width,0,0,width,height);
        }else{
            bmp.setPixels(pixels,0,width,0,0,width,height);
        }
        return bmp;
    }
    public static Bitmap getImage(String fileName){
        try{
            File tga=new File(fileName);
            // The array is sized from the file length, so the whole image is held in memory at
            // once.
            byte data[]=new byte[(int)tga.length()];
            BufferedInputStream in=new BufferedInputStream(new
                    FileInputStream(tga));
            in.read(data);
            in.close();
            return decode(data);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
