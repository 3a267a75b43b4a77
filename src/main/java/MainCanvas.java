import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas extends Canvas implements Runnable {
    SoundPlayer engine;
    int screenWidth;
    int screenHeight;
    int nextState2;
    byte[] configValues;
    int timer;
    Image bufferImage;
    byte mode;
    byte subMode;
    int score;
    int[] angleTable;
    int logoStage;
    boolean bossMode;
    private int logoFrame;
    Image[] logoImages;
    boolean flagG;

    int computeAngle(int p_x, int p_y, int p_x2, int p_y2) {
        int v_xf = p_x2 - p_x;
        int v_yf = p_y2 - p_y;
        int v_t = -1;
        // A zero dx would divide by zero below, so axis directions are answered directly.
        if (v_xf == 0) {
            return v_yf < 0 ? 90 : 270;
        }
        if (v_yf == 0) {
            return v_xf > 0 ? 180 : 0;
        }
        // Slope magnitude is scaled by 1000 to stay in integers; for example dx=10, dy=-10 gives
        // 1000.
        int v_a = Math.abs((v_yf * 1000) / v_xf);
        // Step sizes halve with odd ones rounded up (44, 22, 12, 6, 4, 2, 1), so probes can reach
        // index 90. angleTable must be ascending with at least 91 entries, and the result is 1 to
        // 90.
        int v_n = 44;
        int v_pos = 1;
        int v_result;
        // binary search in the angle lookup table
        for (;;) {
            int i2 = v_pos + v_n;
            if (v_a == this.angleTable[i2]) {
                v_result = i2;
                break;
            }
            if (v_a > this.angleTable[i2]) {
                v_pos += v_n;
            }
            if (v_n == 1) {
                v_result = v_pos;
                break;
            }
            if ((v_n & 1) == 1) {
                v_n++;
            }
            v_n >>= 1;
        }
        // Maps the first-quadrant result onto a full turn by the signs of dx and dy: toward -x is
        // 0, -y is 90, +x is 180, +y is 270.
        return v_yf < 0 ? v_xf > 0 ? 180 - v_result : v_result : v_xf > 0 ? 180 + v_result : 360 - v_result;
    }

    public void loadLogoImages() {
        if (this.logoStage == 0) {
            this.logoImages = new Image[3];
            for (int i2 = 0; i2 < this.logoImages.length; i2++) {
                this.logoImages[i2] = loadImage(new StringBuffer().append("/logo/").append(i2).toString());
            }
        } else if (this.logoStage == 1) {
            // drawLogo indexes up to 10 in logoStage 1, so all 11 are needed.
            this.logoImages = new Image[11];
            for (int i3 = 0; i3 < this.logoImages.length; i3++) {
                this.logoImages[i3] = loadImage(new StringBuffer().append("/logo/").append(i3).toString());
            }
        } else if (this.logoStage == 2) {
        }
    }

    public Image loadImage(String filename) {
        Image v_i = null;
        try {
            // Any failure, including a missing resource, is swallowed and yields null.
            InputStream v_in = Runtime.getRuntime().getClass().getResourceAsStream(new StringBuffer().append(filename).append(".png").toString());
            byte[] v_b = new byte[v_in.available()];
            v_in.read(v_b);
            v_i = Image.createImage(v_b, 0, v_b.length);
            v_in.close();
            v_in = null;
        } catch (Exception e) {
        }
        return v_i;
    }

    public void releaseImages() {
        this.logoImages = null;
        System.gc();
    }

    public void drawLogo(Graphics g) {
        if (this.logoStage == 0) {
            this.logoFrame++;
            // Images are released on frame 31, after the last draw at frame 29, so no branch below
            // reaches the null array.
            if (this.logoFrame > 30) {
                this.nextState2 = 26;
                releaseImages();
            }
        } else if (this.logoStage == 1 && this.flagG) {
            if (this.logoFrame == 5 && this.bossMode) {
                this.configValues[0] = 2;
                this.engine.volume = 2;
                this.engine.setVolume(this.engine.volume);
                this.engine.playSound(16, 0);
            }
            this.logoFrame++;
        }
        if (this.logoStage != 0) {
            if (this.logoStage != 1) {
                if (this.logoStage == 2) {
                }
            } else if (this.logoFrame < 5) {
                g.setColor(0);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                // Anchor 3 centres the image on the point; 17 anchors its top centre.
                g.drawImage(this.logoImages[0], this.screenWidth / 2, 106, 3);
                g.drawImage(this.logoImages[9], this.screenWidth / 2, (this.logoImages[0].getHeight() + 106) + 10, 3);
                g.drawImage(this.logoImages[2], this.screenWidth / 2, 255, 17);
            } else if (this.logoFrame < 15) {
                g.setColor(0);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                g.drawImage(this.logoImages[1], this.screenWidth / 2, this.screenHeight / 2, 3);
                g.drawImage(this.logoImages[9], 68, this.screenHeight / 2, 3);
                g.drawImage(this.logoImages[3], this.screenWidth / 2, this.screenHeight / 2, 3);
                g.drawImage(this.logoImages[4], 172, this.screenHeight / 2, 3);
            } else if (this.logoFrame < 20) {
                int i2 = 0;
                g.drawImage(this.logoImages[1], this.screenWidth / 2, this.screenHeight / 2, 3);
                // Frames 15 to 19 don't clear the screen. The three slots cycle through images 5
                // to 7: frame 15 gives 7, 5, 6 and frame 16 gives 5, 6, 7.
                int v_left = ((this.logoFrame % 3) + 5) % 3 + 5;
                g.drawImage(this.logoImages[v_left], 70, this.screenHeight / 2, 3);
                int v_mid = ((this.logoFrame % 3) + 6) % 3 + 5;
                g.drawImage(this.logoImages[v_mid], this.screenWidth / 2, this.screenHeight / 2, 3);
                int v_right = ((this.logoFrame % 3) + 7) % 3 + 5;
                g.drawImage(this.logoImages[v_right], 170, this.screenHeight / 2, 3);
            } else if (this.logoFrame < 25) {
                g.drawImage(this.logoImages[1], this.screenWidth / 2, this.screenHeight / 2, 3);
                g.drawImage(this.logoImages[8], 68, this.screenHeight / 2, 3);
                g.drawImage(this.logoImages[9], this.screenWidth / 2, this.screenHeight / 2, 3);
                g.drawImage(this.logoImages[10], 172, this.screenHeight / 2, 3);
            } else if (this.logoFrame == 25) {
                // After this, logoImages is null; later frames match no drawing branch.
                this.nextState2 = 26;
                if (this.bossMode) {
                    this.engine.playSound(10, 1);
                    this.configValues[0] = 2;
                    this.engine.volume = 2;
                } else {
                    this.configValues[0] = 0;
                }
                releaseImages();
            }
        } else if (this.logoFrame < 10) {
            g.setColor(16777215);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.drawImage(this.logoImages[0], this.screenWidth / 2, this.screenHeight / 2, 3);
        } else if (this.logoFrame < 20) {
            g.setColor(16777215);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.drawImage(this.logoImages[1], this.screenWidth / 2, this.screenHeight / 2, 3);
        } else if (this.logoFrame < 30) {
            g.setColor(16777215);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
            g.drawImage(this.logoImages[2], this.screenWidth / 2, this.screenHeight / 2, 3);
        }
    }
}
