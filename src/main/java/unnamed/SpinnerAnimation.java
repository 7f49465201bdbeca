/*
 * Animates a twelve-frame loading spinner into an offscreen image that a ContactListCanvas paints
 * from. The constructor loads the frames and draws frame 0. start() launches a thread whose loop
 * advances the frame every 100 ms, redraws the buffer and asks the canvas to repaint. The loop
 * runs until stop() clears the active flag, and callers read the current picture through
 * getImage().
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpinnerAnimation implements Runnable {

    private Image buffer;
    private Graphics bufferG;
    private int width;
    private int height;
    private Image[] spinner;

    private ContactListCanvas canvas;
    /**
     * Volatile so that the false written by stop() on another thread is seen by the animation
     * thread, which then leaves its loop after finishing the current frame and sleep.
     */
    private volatile boolean active;

    private int currentFrame;

    public SpinnerAnimation(ContactListCanvas canvas, int width, int height){

        this.canvas = canvas;
        this.width = width;
        this.height = height;

        active = false;

        currentFrame = 0;

        // Create Buffer
        buffer = Image.createImage(width, height);
        // Every frame is painted into this one image through the same Graphics, so getImage()
        // keeps returning the same object whose pixels change.
        bufferG = buffer.getGraphics();

        // Load the spinner frames
        spinner = new Image[12];

        try{

            // Read all the images
            for(int i = 0; i < spinner.length; i++){

                spinner[i] = Image.createImage("/l" + i + ".png");

            }

        }catch(Exception e){

            System.out.println(e);

        }

        drawFrame();

    }

    public final void start(){

        active = true;

        new Thread(this).start();

    }

    public final void stop(){

        active = false;

    }

    public final void run() {

        while(active){

            // Wrap around after the last frame
            if(currentFrame + 1 == spinner.length){

                currentFrame = 0;

            }

            else{

                currentFrame++;

            }

            drawFrame();
            canvas.repaint();

            try{

                Thread.sleep(100);

            }catch(Exception e){

                System.out.println(e);

            }

        }

    }

    public final Image getImage(){

        return buffer;

    }

    private void drawFrame(){

        // Clear the screen
        bufferG.setColor(ColorScheme.whiteColor);
        bufferG.fillRect(0, 0, width, height);

        bufferG.setColor(ColorScheme.borderColor);
        bufferG.drawRect(0, 0, width - 1, height - 1);

        // Draw the spinner
        bufferG.drawImage(spinner[currentFrame], width / 2 - spinner[currentFrame].getWidth() / 2, height / 2 - spinner[currentFrame].getHeight() / 2, 0);
        
    }

}
