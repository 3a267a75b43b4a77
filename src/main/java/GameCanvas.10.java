import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    int halfWidth;
    int halfHeight;
    int panelX;
    int panelY;
    int panelWidth;
    int panelHeight;
    Battle gameState;
    String[] labels4;
    short[][] statGrowth;
    short[][] skillCosts;
    byte[][] classStats;
    byte[][] weaponStats;
    int[] colorPalette;
    int lineHeight;
    int bonusCount;
    String[] infoLines;
    byte frameStyle;
    byte cursorByte;
    Image[] cornerImages;

    void drawFrame(int x1, int y1, int x2, int y2, Graphics g) {
        if (frameStyle == 0) {
            fillRoundBox(x1, y1, x2, y2, colorPalette[0], colorPalette[1], g);
        } else {
            fillRoundBox(x1, y1, x2, y2, colorPalette[2], colorPalette[3], g);
        }
    }

    /**
     * Fills infoLines for one skill cell and sets bonusCount, which drawInfoPanel uses to decide
     * whether rows 3 to 5 are drawn. Only tabs 0 to 2 fill rows 3 and 4.
     */
    void buildSkillText(int tabIndex, int cellIndex, int modeFlag) {
        int skillTypeIndex = 0;
        int bonusValue = 0;
        bonusCount = 0;
        
        byte[] cellPosition = this.indexToCell(cellIndex);
        this.infoLines = new String[6];
        this.infoLines[5] = "";
        
        switch (tabIndex) {
            case 0:
                bonusCount = this.gameState.tiers[cellPosition[0]][cellPosition[1]];
                
                // With modeFlag 1 this previews the next level, capped at 3. A cell already at 3
                // shows 3 again.
                if (modeFlag == 1 && bonusCount < 3) {
                    ++bonusCount;
                }
                
                this.infoLines[3] = new StringBuffer().append(labels4[3]).append(bonusCount).toString();
                
                // First column
                if (cellPosition[1] == 0) {
                    this.infoLines[4] = new StringBuffer().append(labels4[4]).append(statGrowth[cellPosition[0]][cellPosition[1]]).toString();
                    this.infoLines[5] = new StringBuffer().append(labels4[6]).append(this.gameState.rowTable[1][cellPosition[0]]).toString();
                } else {
                    switch (cellIndex) {
                        case 2:
                        case 3:
                        case 7:
                        case 11:
                            // Shown value is level times the per-level rate. For example, level 2
                            // with a rate of 15 shows 30.
                            bonusValue = bonusCount * statGrowth[cellPosition[0]][cellPosition[1]];
                            this.infoLines[4] = new StringBuffer().append(bonusValue).append(labels4[7]).toString();
                            break;
                        default:
                            bonusValue = bonusCount * statGrowth[cellPosition[0]][cellPosition[1]];
                            this.infoLines[4] = new StringBuffer().append("").append(bonusValue).toString();
                            break;
                    }
                }
                break;

            case 1:
                bonusCount = this.gameState.tierBase[cellPosition[0]][cellPosition[1]];
                
                if (modeFlag == 1 && bonusCount < 3) {
                    ++bonusCount;
                }
                
                this.infoLines[3] = new StringBuffer().append(labels4[3]).append(bonusCount).toString();
                
                if (cellPosition[1] == 0) {
                    // Here the level indexes skillCosts directly instead of scaling a rate, so each
                    // row needs an entry for every level up to 3.
                    this.infoLines[4] = new StringBuffer().append(labels4[5]).append(skillCosts[cellPosition[0]][bonusCount]).toString();
                    // Tab 1 reads rowTable[1] three slots further on than tab 0 does for the
                    // same row.
                    this.infoLines[5] = new StringBuffer().append(labels4[6]).append(this.gameState.rowTable[1][cellPosition[0] + 3]).toString();
                } else {
                    switch (cellIndex) {
                        case 1:
                        case 5:
                            // The rate tables have no entry for column 0, which is handled above,
                            // so column c reads index c - 1.
                            bonusValue = bonusCount * classStats[cellPosition[0]][cellPosition[1] - 1];
                            this.infoLines[4] = new StringBuffer().append(labels4[5]).append(bonusValue).append(labels4[7]).toString();
                            break;
                        case 3:
                        case 10:
                        case 11:
                            bonusValue = bonusCount * classStats[cellPosition[0]][cellPosition[1] - 1];
                            this.infoLines[4] = new StringBuffer().append(bonusValue).append(labels4[7]).toString();
                            break;
                        default:
                            bonusValue = bonusCount * classStats[cellPosition[0]][cellPosition[1] - 1];
                            this.infoLines[4] = new StringBuffer().append("").append(bonusValue).toString();
                            break;
                    }
                }
                break;

            case 2:
                if (cellPosition[1] == 0) {
                    // Forcing a nonzero count makes drawInfoPanel show TEXTS[26] in row 5
                    // even though this column has no level.
                    bonusCount = 1;
                    this.infoLines[3] = "";
                    this.infoLines[4] = "";
                    this.infoLines[5] = TEXTS[26];
                } else {
                    // Unlike tabs 0 and 1, modeFlag is ignored here, so no next-level preview is
                    // given.
                    bonusCount = this.gameState.rowGrid[cellPosition[0]][cellPosition[1]];
                    this.infoLines[3] = new StringBuffer().append(labels4[3]).append(bonusCount).toString();
                    
                    switch (cellIndex) {
                        case 1:
                        case 2:
                        case 13:
                        case 14:
                            bonusValue = bonusCount * weaponStats[cellPosition[0]][cellPosition[1] - 1];
                            this.infoLines[4] = new StringBuffer().append("").append(bonusValue).toString();
                            break;
                        default:
                            bonusValue = bonusCount * weaponStats[cellPosition[0]][cellPosition[1] - 1];
                            this.infoLines[4] = new StringBuffer().append(bonusValue).append(labels4[7]).toString();
                            break;
                    }
                }
                break;
        }
        
        // Group of four cells the cell belongs to
        switch (cellIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
                skillTypeIndex = 0;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                skillTypeIndex = 1;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
                skillTypeIndex = 2;
                break;
            case 12:
            case 13:
            case 14:
            case 15:
                skillTypeIndex = 3;
                break;
        }
        
        int descLineIndex = cellPosition[1] * 4;
        
        // Description lines go into the first three slots
        loadStringData(new StringBuffer().append("sk").append(tabIndex).append("").append(skillTypeIndex).toString(), 
                      descLineIndex, 3, this.infoLines, 0);
    }

    /**
     * Layout in lineHeight rows below the title: level in row 1, description in rows 2 to 4, value
     * in row 5, extra line in row 6.
     */
    void drawInfoPanel(String title, Graphics g) {
        // Black border
        g.setColor(0);
        // Each of the three fills is inset 1 px per side from the last, so a 1 px black and light
        // ring shows around the dark fill. The +18 extends all of them equally.
        g.fillRoundRect(2 + panelX, 4 + panelY, panelWidth - 4, panelHeight - 8 + 18, 5, 5);
        
        // Light middle
        g.setColor(0xb3a46f);
        g.fillRoundRect(3 + panelX, 5 + panelY, panelWidth - 6, panelHeight - 10 + 18, 5, 5);
        
        // Dark inner
        g.setColor(0x241f18);
        g.fillRoundRect(4 + panelX, 6 + panelY, panelWidth - 8, panelHeight - 12 + 18, 5, 5);

        drawBorderImages(6, 2 + panelX, 4 + panelY, -2 + panelX + panelWidth, -4 + panelY + panelHeight + 18, g);

        // Title (green)
        g.setColor(0xff00);
        int textStartY = 10 + panelY;
        g.drawString(title, halfWidth, textStartY, Graphics.HCENTER | Graphics.TOP);

        // A level of 0 hides the level, value and extra rows and leaves only the title and
        // description.
        if (bonusCount > 0) {
            // Yellow
            g.setColor(0xffff00);
            g.drawString(this.infoLines[3], halfWidth, textStartY + 1 * lineHeight, Graphics.HCENTER | Graphics.TOP);
            
            // Magenta
            g.setColor(0xff00ff);
            g.drawString(this.infoLines[4], halfWidth, textStartY + 5 * lineHeight, Graphics.HCENTER | Graphics.TOP);
            g.drawString(this.infoLines[5], halfWidth, textStartY + 6 * lineHeight, Graphics.HCENTER | Graphics.TOP);
        }

        // White description text
        g.setColor(0xffffff);
        for (int i = 0; i < 3; ++i) {
            g.drawString(this.infoLines[i], halfWidth, textStartY + (i + 2) * lineHeight, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * width / 2 truncates, so an odd width loses a pixel. For example, width 21 gives half 10 and
     * an outer fill 18 wide.
     */
    void drawCursor(Graphics g, int width, int height) {
        // Black outer
        g.setColor(0);
        g.fillRect(halfWidth - (width / 2 - 1), halfHeight - (height / 2 - 1), 2 * (width / 2 - 1), 2 * (height / 2 - 1));
        
        // Dark middle
        g.setColor(0x332e26);
        g.fillRect(halfWidth - (width / 2 - 2), halfHeight - (height / 2 - 2), 2 * (width / 2 - 2), 2 * (height / 2 - 2));
        
        // Black inner
        g.setColor(0);
        g.fillRect(halfWidth - (width / 2 - 3), halfHeight - (height / 2 - 3), 2 * (width / 2 - 3), 2 * (height / 2 - 3));
        
        // Corner images
        g.drawImage(cornerImages[16], halfWidth - width / 2, halfHeight - height / 2, 20);
        // Anchors 20, 24, 36 and 40 are TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT. Each
        // corner image therefore lies inside the box at its own corner.
        g.drawImage(cornerImages[17], halfWidth + width / 2, halfHeight - height / 2, 24);
        g.drawImage(cornerImages[18], halfWidth - width / 2, halfHeight + height / 2, 36);
        g.drawImage(cornerImages[19], halfWidth + width / 2, halfHeight + height / 2, 40);
    }
}
