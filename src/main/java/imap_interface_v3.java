/*
 * Shows a city map with animated markers for questionnaire records (polls) and lets the user
 * filter them by gender, age, migration, education and income. setup() builds five radio-button
 * groups and a Viewer, whose constructor reads labels, points, polls and routes from tab-separated
 * files and computes a heterogeneity value for each point. Each draw() paints the Viewer's buffer
 * (map or route lines, point dots, moving markers, district names), then the info and help
 * overlays, then the filter panel on top. Clicks and the keys 1 to 5 change the shared min/max
 * filter fields and pass them all to Viewer.filter, which recounts visits and sets each poll's
 * speed, where zero hides the marker. The keys a, b, d, e, c, dragging and the wheel pan and zoom
 * through the Viewer's offsetX, offsetY and zoom factor z.
 */
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PGraphics;
import processing.core.PImage;

///////////////
// Interface: imap_interface_v3 

public class imap_interface_v3 extends PApplet {
  PFont font, font0, font1, font2, font3, font4, font5;
  /**
   * Each group works as a radio set: every Button keeps a reference to its own array and clears
   * the other entries' checked flags when pressed. Index 0 of each group is the "all" row at the
   * top of its column.
   */
  Button [] Geschlecht = new Button [3];
  Button [] Alter = new Button [5];
  Button [] Migration = new Button [4];
  Button [] Bildung = new Button [4];
  Button [] Einkommen = new Button [5];
  Button [] Sprache = new Button [2];


  int virtuell = 0;
  /**
   * Gender code handed to Viewer.filter; 0 lets every poll through, otherwise Poll.gender must
   * equal it. The second button row sets 2 and the third sets 1, matching Viewer.draw, where code
   * 2 gets the green that the help legend shows first.
   */
  int geschlecht = 0;
  /**
   * age, migration, education and income hold the row index chosen by the keys 2 to 5 so the next
   * press can step on. Mouse clicks change only the min/max bounds and leave these indexes alone,
   * so a later key press continues from the last key-chosen row.
   */
  int age = 0;
  int minage = 0;
  int maxage = 1000;
  int migration = 0;
  int minmigration = 0;
  /**
   * readPolls only produces migration codes 0, 1 and 2, so an upper bound of 3 already admits
   * every poll.
   */
  int maxmigration =3;
  int education = 0; 
  int mineducation = 0;
  int maxeducation = 1000;
  int income = 0;
  float minincome= -1;
  float maxincome = 1000;
  /**
   * Overlay selector: 0 none, 1 the project text (key i), 2 the help text (key h). Both keys share
   * this one field, so opening one overlay replaces the other.
   */
  int info=0;
  /**
   * Language switch for all panel and overlay texts: 0 German, 1 English, toggled by the key l.
   */
  int sprache=0;



  /**
   * Collects the characters typed while edit is true; the closing ENTER, RETURN or DELETE passes
   * the text to Viewer.renamePoint, which applies it to the selected point.
   */
  String typing = "";
  Boolean edit = false;

  float stiffness = 2.0f;
  float damping = 0.3f;
  float velocity= 0.1f;
  float targetY;
  float y;

  int help;


  /**
   * Owns all map data, the view position and the animation; created at the end of setup once the
   * buttons exist.
   */
  Viewer viewer; 


  /**
   * Loads the fonts, registers the wheel listener, places the buttons and builds the Viewer, which
   * reads every data file in its constructor.
   */
  public void setup() {
    size(1024, 768); 
    font0 =  loadFont("AlMateen-Bold-9.vlw");
    font1 = loadFont("Verdana-10.vlw");
    font2 = loadFont("Verdana-Bold-10.vlw");
    font3 = loadFont("Verdana-Bold-12.vlw");
    font4 = loadFont("Verdana-Bold-22.vlw");
    font5 = loadFont("Verdana-Bold-14.vlw");


    // A plain AWT listener on the applet component; see MouseWheelInput for how rotations map to
    // zoom steps.
    addMouseWheelListener(new MouseWheelInput());


    // Buttons are 15 px squares placed in columns 145 px apart and rows 20 px apart, inside the
    // panel boxes that draw() outlines from y 630 down.
    Geschlecht [0] = new Button(314, 653, 15, 0, Geschlecht);
    Geschlecht [1] = new Button(314, 673, 15, 1, Geschlecht);
    Geschlecht [2] = new Button(314, 693, 15, 2, Geschlecht);

    Alter [0] = new Button(459, 653, 15, 0, Alter);
    Alter [1] = new Button(459, 673, 15, 1, Alter);
    Alter [2] = new Button(459, 693, 15, 2, Alter);
    Alter [3] = new Button(459, 713, 15, 3, Alter);
    Alter [4] = new Button(459, 733, 15, 4, Alter);

    Migration [0] = new Button(604, 653, 15, 0, Migration);
    Migration [1] = new Button(604, 673, 15, 1, Migration);
    Migration [2] = new Button(604, 693, 15, 2, Migration);
    Migration [3] = new Button(604, 713, 15, 3, Migration);

    Bildung [0] = new Button(749, 653, 15, 0, Bildung);
    Bildung [1] = new Button(749, 673, 15, 1, Bildung);
    Bildung [2] = new Button(749, 693, 15, 2, Bildung);
    Bildung [3] = new Button(749, 713, 15, 3, Bildung);

    Einkommen [0] = new Button(894, 653, 15, 0, Einkommen);
    Einkommen [1] = new Button(894, 673, 15, 1, Einkommen);
    Einkommen [2] = new Button(894, 693, 15, 2, Einkommen);
    Einkommen [3] = new Button(894, 713, 15, 3, Einkommen);
    Einkommen [4] = new Button(894, 733, 15, 4, Einkommen);



    viewer = new Viewer(0, 0, 1024, 768);
    // Poll.speed and Point.count start at 0, so without this first all-pass call no marker would
    // move and every dot would have size 0 until the first click or filter key.
    viewer.filter(geschlecht, minage, maxage, minmigration, maxmigration, mineducation, maxeducation, minincome, maxincome);
  }


  /**
   * Paints back to front each frame: the Viewer's buffer and the selected point's info box first,
   * then the hover explanations and the i/h overlays, then the filter panel and buttons, so the
   * panel always stays above the translucent overlays.
   */
  public void draw() {
    background(255); 
    smooth();

    viewer.draw();
    viewer.drawPointInfo(10, 10, sprache);


    // info
    if ((mouseX>600)&&(mouseX<730)&&(mouseY>600)&&(mouseY<800)) {
      // The hover zones lie over the migration, education and income columns, whose boxes start at
      // x 600, 745 and 890; the y test runs to 800, below the 768 px window, so any pointer below
      // y 600 inside a zone counts. The gender and age columns have no zone.
      fill(0, 102, 153, 180);                   
      rect(0, 200, 1500, 250);
      fill (255);
      textFont(font4);

      if (sprache==0) {
        text("MIGRATION", 40, 230); 
        textFont(font5);
        text("Filtern Sie nach Migration.", 40, 260);
        text("Alle: Alle StaatsbürgerInnen", 40, 285);  
        text("Österreich: Österreichische StaatsbürgerInnen in der ersten und zweiten Generation.", 40, 310);  
        text("EU: EU-StaatsbürgerInnen (ohne Österreich) in der ersten und zweiten Generation.", 40, 335);  
        text("Nicht-EU: Nicht-EU-StaatsbürgerInnen in der ersten und zweiten Generation.", 40, 360);
      }   
      else if (sprache==1) {
        text("MIGRATION", 40, 230);
        textFont(font5);
        text("Select citizens.", 40, 260);
        text("All: Select all citizens.", 40, 285);
        text("Austria: Austrian citizens; first and second generation", 40, 310);  
        text("EU: Citizens of the European Union member states (no A); first and second generation", 40, 335); 
        text("N-EU: Citizens of countries outside the European Union member states; first and second generation", 40, 360);
      }
    }


    // Education column hover box, laid out like the migration box above and drawn over the same
    // 250 px strip from y 200.
    if ((mouseX>745)&&(mouseX<880)&&(mouseY>600)&&(mouseY<800)) {
      fill(0, 102, 153, 180);                   
      rect(0, 200, 1500, 250);
      fill (255);
      textFont(font4);

      if (sprache==0) {
        text("BILDUNG", 40, 230); 
        textFont(font5);
        text("Filtern Sie nach Bildung.", 40, 260);
        text("Alle: Alle Bildungsgruppen", 40, 285); 
        text("Hoch: Fachhochschule, Kollege, Akademie, Universität", 40, 310);  
        text("Mittel:Lehrabschluss, Allgemeinbildung und Berufsbildung mit und ohne Matura", 40, 335);  
        text("Niedrig: Volksschule, Hauptschule", 40, 360);     
        textFont(font2);
        text("Die Bildungskategorien wurden den ISCED-Levels (International Standard Classification of Education) angepasst.", 40, 385);
      }   
      else if (sprache==1) {
        text("Education", 40, 230); 
        textFont(font5);
        text("Select levels of education.", 40, 260);
        text("All: Select all levels of education.", 40, 285);
        text("High: Tertiary education first stage and second stage.", 40, 310);  
        text("Middle: Secondary education first stage, second stage and post secondary education.", 40, 335);  
        text("Low: Primary education.", 40, 360);     
        textFont(font2);
        text("The levels of education were developed according to the International Standard Classification of Education (ISCED).", 40, 410);
      }
    }


    // Income column hover box; it needs two extra lines of small text, which run down to y 430
    // inside the strip that ends at y 450.
    if ((mouseX>890)&&(mouseX<970)&&(mouseY>600)&&(mouseY<800)) {
      fill(0, 102, 153, 180);                   
      rect(0, 200, 1500, 250);
      fill (255);
      textFont(font4);

      if (sprache==0) {
        text("EINKOMMEN", 40, 230); 
        textFont(font5);
        text("Filtern Sie nach Einkommen:", 40, 260);
        text("Alle: alle Einkommensgruppen.", 40, 285); 
        text("Hoch: Über der dreifachen Armutsgefährdungsschwelle", 40, 310);  
        text("Mittel: Doppelte bis dreifache Armutsgefährdungsschwelle", 40, 335);  
        text("Niedrig: An der Armutsgefährdungsschwelle bis doppelte Armutsgefährdungsschwelle", 40, 360);     
        text("Sehr niedrig: Unter der Armutsgefährdungsschwelle", 40, 385);
        textFont(font2);   
        text("Das verfügbare monatliche Netto-Haushalteinkommen (inkl. 13. + 14. Monatsgehalt, Familienbeihilfe, Kinderbetreuungsgeld und andere Transferzahlungen)", 40, 410);              
        text("wird mit der Armutsgefährungsschwelle in Bezug gesetzt. Diese beträgt im Jahr 2008 für einen Einpersonen-Haushalt 926 Euro (wertangepasst) ", 40, 430);
      }   
      else if (sprache==1) {
        textFont(font4);
        text("INCOME", 40, 230); 
        textFont(font5);
        text("Select levels of income.", 40, 260);
        text("All: select all levels of income", 40, 285);   
        text("High: More than three times At-Risk-of-Poverty-Threshold (AROPT)", 40, 310); 
        text("Middle: Double to three times AROPT", 40, 335); 
        text("Low: From AROPT to double AROPT", 40, 360);
        text("Very low income: Under AROPT", 40, 385);
        textFont(font2); 
        text("The disposable net household income (including transfer payments, e.g. family allowance, childcare benefit, and similar) is related to AROPT", 40, 410);              
        text("The AROPT is approx. € 926,-- for a single person household in 2008 (basis: inflation-adjusted AROPT of 2006 ", 40, 430);
      }  
    }    
    // info overlay
    if (info==1) {
      // Project description overlay: taller (500 px from y 180) and more opaque than the hover
      // boxes, and drawn after them, so it covers any hover text.
      fill(0, 102, 153, 200);
      rect(0, 180, 1500, 500);
      fill (255);
      textFont(font4);
      if (sprache==0) {
        text("intersectional map/graz08", 40, 210); 
        textFont(font5); 
        text("Geschlecht, Ethnie, Milieu und Alter als Achsen der Ungleichheit einer Stadt ", 40, 230);
        text("Anna Beispiel, Max Muster und Eva Probe", 40, 250);
        textFont(font3);
        text("Die intersectional map /graz08 bewegt sich an der Schnittstelle von Wissenschaft und Kunst. ", 40, 280);
        text("Die Kategorien Geschlecht, Migration, Milieu und Alter stehen im Fokus einer soziologischen Studie, die typische Alltagswege", 40, 305);
        text("und Orte von 1650 StadtbewohnerInnen erfasst. Daraus wurde ein virtueller Stadtplan entwickelt. Das Projekt konzentriert", 40, 320);
        text("sich auf die Frage, wie eine Stadt im Handeln ihrer BewohnerInnen entsteht. Die Diversität der Lebensumstände unterschiedlicher", 40, 335);
        text("Bevölkerungsgruppen bildet dabei ein wesentliches Prinzip der Strukturierung.", 40, 350);
        text("Vier mobile Medieninstallationen machen die Studie im öffentlichen Raum sichtbar und hörbar.", 40, 370);
        text("An Schaufenstern und Terminals sind Kameras angebracht, die Schnappschüsse der BenutzerInnen der Installationen machen.", 40, 385);
        text("Die 4 Medieninstallationen sind untereinander vernetzt. Am oberen Rand der Bildschirme zeigt eine Bildleiste, wo und von ", 40, 400);
        text("welchen Personen die Installationen benutzt werden. Der Gebrauch der Installationen erzeugt einen neuen Ort im virtuellen Stadtplan. ", 40, 415);
        text("In Analogie zum Gebrauch des realen städtischen Gefüges wird auch bei der Installation die Alltagswertigkeit eines Ortes durch ", 40, 430);
        text("den Gebrauch des Ortes bestimmt.", 40, 445);
        text("Durchführende Organisation: Forschungsinstitut Beispiel in Kooperation mit Werkstatt Muster, Klangbüro Probe und netzwerk.example.", 40, 465);
        text("Gefördert durch: Kultur Steiermark |BMUKK |BMWF |Graz Stadt Wissenschaft.", 40, 480);
        text("Standorte der ersten 4 Installationen (November 2008 - Dezember 2008): Grazer Stadtwerke, Andreas-Hofer-Platz 15,", 40, 500);
        text("Shopping Nord, Wiener Straße 351 |Stadtbibliothek Graz West, Eggenberger Allee 13a |tag-werk Caritas, Mariahilferstraße 13.", 40, 515);   
        text("http://imap.example", 40, 535);
      }    
      else if (sprache==1) {
        text("intersectional map/graz08", 40, 210); 
        textFont(font5);    
        text("Gender, ethnicity, class and age as axes of inequality in a city", 40, 230); 
        text("Anna Beispiel, Max Muster and Eva Probe", 40, 250); 
        textFont(font3); 
        text("Intersectional map /graz08 is an interdisciplinary science & art project.", 40, 280); 
        text("It focuses on gender, ethnicity, age and class as axes of inequality in the structure of urban spaces. ", 40, 305); 
        text("A questionnaire survey, carried out in the city of Graz, concentrated on daily ways and locations of 1650 inhabitants.", 40, 320);
        text("The relationships among multiple dimensions itself is an important category of analysis.", 40, 335);         
        text("The creation of urban spaces as intersectional spaces will be illustrated on the basis of a scientific motion study.", 40, 350); 
        text("Four mobile media installations in public spaces act as instruments to navigate through the intersectional map.", 40, 370);
        text("At shop windows cameras are affixed, they do snapshots of the users of the installations.The four media installations", 40, 385);
        text("are networked with each other. On the upper part of the screen a picture bar displays people using the installations. ", 40, 400);
        text("The use of the installations produces a new location in the virtual map. In analogy to the use of the real urban", 40, 415);
        text("areas by citizens, the everyday value of a location in the virtual map is determined by the intensity ot its use.", 40, 430);
        text("Executive Organisation: Forschungsinstitut Beispiel, cooperation with Werkstatt Muster, Klangbüro Probe, netzwerk.example.", 40, 450); 
        text("Supported by: Kultur Steiermark |BMUKK |BMWF |Graz Stadt Wissenschaft.", 40, 465);  
        text("Locations of the first series of installations (November 2008 - Dezember 2008): Grazer Stadtwerke, Andreas-Hofer-Platz 15,", 40, 485);
        text("Shopping Nord, Wiener Straße 351 | Stadtbibliothek Graz West, Eggenberger Allee 13a, tag-werk Caritas, Mariahilferstraße 13.", 40, 500);   
        text("http://imap.example", 40, 520);
      }    
    }


    if (info==2) {
      // Help overlay. Its little square, triangle and diamond use the same stroke and fill colours
      // as the markers in Viewer.draw, so the legend matches the map: square for migration code 0,
      // triangle for 1, diamond for any other code, green for gender code 2 and blue for 1.
      fill(0, 0, 0, 150);
      rect(0, 180, 1500, 500);
      fill (255);
      textFont(font4);
      if (sprache==0) {
        text("help", 20, 210);
        textFont(font3); 
        text("Marker sind Personen. Die Symbole sind unterschiedlichen Personengruppen zugewiesen: ", 40, 250);
        strokeWeight(1);
        stroke(180, 216, 0, 255);
        fill(180, 216, 0, 120);
        rect(40, 260, 10, 10);
        text("Frauen(A)", 70, 270);
        text("Frauen(EU)", 70, 295);
        text("Frauen(N-EU)", 70, 320);
        triangle(40, 295, 45, 280, 50, 295);
        quad(40, 318, 45, 326, 50, 318, 45, 310);

        stroke(0, 178, 235, 255);
        fill(0, 178, 235, 120);
        rect(170, 260, 10, 10);
        text("Männer(A)", 200, 270);
        text("Männer(EU)", 200, 295);
        text("Männer(N-EU)", 200, 320);
        triangle(170, 295, 175, 280, 180, 295);
        quad(170, 318, 175, 326, 180, 318, 175, 310);

        fill(255);
        text("Die Bewegung der Marker folgt den alltäglichen Wegen der befragten Personen. Die Marker vergrößern sich an Orten,", 40, 350);
        text("die von den befragten Personen alltäglich aufgesucht werden; = Pulsieren am Ort.", 40, 365);

        text("Die Personenfrequenz an Orten wird durch die Größe der Punkte dargestellt. Das Farbkontinuum kennzeichnet", 40, 400);
        text("die Heterogenität der Orte. Dunkle Farben symbolisieren hohe Werte und damit eine hohe Diversität der Personen am Ort.", 40, 415);
        text("Niedrige Werte verweisen auf geringe Unterschiede zwischen Personen. Die Auswahl eines Ortes öffnet die dazugehörende ", 40, 430);  
        text("Legende am linken Bildrand. In der Legende sind folgende Werte angegeben:", 40, 445); 
        text("Heterogenitätswert von 0 - 100, Personenfrequenz in absoluten Zahlen", 40, 460); 
        text("Prozentuale Angaben zu Geschlecht, Migration, Alter, Bildung und Einkommen.", 40, 475);  

        text("Sobald ein Ort ausgewählt wird, bewegen sich Marker darauf zu. Es handelt sich dabei um Personen, die diesen Ort alltäglich aufsuchen.", 40, 490);



        text("Mithilfe der Filterfunktion kann die alltägliche Nutzung der Stadt durch ausgewählte Personengruppen visualisiert werden.", 40, 525);


        text("Mithilfe der 4 Pfeiltasten kann die Karte bewegt werden und ein Ort markiert werden, um mehr über ihn zu erfahren.", 40, 560);            
        text("Mithilfe der Lupe kann die Karte gezoomt werden.", 40, 575);


        fill(177, 0, 93);                    
        textFont(font5);
        text("Symbole", 40, 230);
        text("Orte", 40, 385);
        text("Filter", 40, 510);
        text("Navigation", 40, 545);
      }  

      else if (sprache==1) {
        text("help", 20, 210);
        textFont(font3); 
        text("Marker are people. Every single marker is a person. The symbols are assigned to different population groups:", 40, 250);
        strokeWeight(1);
        stroke(180, 216, 0, 255);
        fill(180, 216, 0, 120);
        rect(40, 260, 10, 10);
        text("Women(A)", 70, 270);
        text("Women(EU)", 70, 295);
        text("Women(N-EU)", 70, 320);
        triangle(40, 295, 45, 280, 50, 295);
        quad(40, 318, 45, 326, 50, 318, 45, 310);

        stroke(0, 178, 235, 255);
        fill(0, 178, 235, 120);
        rect(170, 260, 10, 10);
        text("Men(A)", 200, 270);
        text("Men(EU)", 200, 295);
        text("Men(N-EU)", 200, 320);
        triangle(170, 295, 175, 280, 180, 295);
        quad(170, 318, 175, 326, 180, 318, 175, 310);

        fill(255);
        text("The movement of the marker follows daily ways of the survey respondents. The markers enlarge at locations", 40, 350);
        text("which were frequented by survey respondents; = pulsation.", 40, 365);

        text("Number of people is size of the spots. The colour continuum characterizes heterogeneity of locations.", 40, 400);
        text("Dark colours symbolize high values, which means high diversity of people in selected locations.", 40, 415);
        text("Low values refer to low diversity of people at selected locations. ", 40, 430);  
        text("Indicated value for heterogeneity on a continuum from 0 - 100", 40, 445); 
        text("Number of people at location.", 40, 460); 
        text("Percentage for gender, age, migration, education and income.", 40, 475);  

        text("When a location is selected, marker/people who frequented the location move to this place.", 40, 490);

        text("Daily ways and locations of the survey respondents can be visualized through filter button.", 40, 525);

        text("By dint of 4 arrow keys, tha map can be moved and locations can be marked, if further information is expected.", 40, 560);       
        text("Zoom into the map by zoom lens.", 40, 575);

        fill(177, 0, 93);                    
        textFont(font5);
        text("Symbols", 40, 230);
        text("Locations", 40, 385);
        text("Filter", 40, 510);
        text("Navigation", 40, 545);
      }  
    }

    // boxes    
    noFill(); 
    // Panel frames: five white 125 x 150 px boxes 145 px apart with thick rounded outlines; the 20
    // px strokes drawn next turn the thin rectangles at y 625 into the header bars on which the
    // white column titles sit.
    stroke(0, 102, 153);
    strokeWeight(6);
    strokeJoin(ROUND);
    fill(255, 255, 255);
    rect( 310, 630, 125, 150);
    rect( 455, 630, 125, 150);

    rect( 600, 630, 125, 150);
    rect( 745, 630, 125, 150);
    rect( 890, 630, 125, 150);

    // visualisation: 
    strokeWeight(20);
    rect(897, 625, 111, 10);
    rect(752, 625, 111, 10);
    rect(607, 625, 111, 10);
    rect(462, 625, 111, 10);
    rect(317, 625, 111, 10);
    strokeWeight(6);



    // interface topline 
    fill(177, 0, 93);                    
    textFont(font5);
    text("intersectional map /graz", 800, 30);

    fill(0, 102, 153);
    textFont(font2);
    // Key hints only; the handlers for i, h and l are in keyPressed.
    text ("press: i=info  h=help  l=language", 800, 50);
    text ("press ESC to quit the applet", 800, 70);

    //Interface 
    fill(255, 255, 255);
    textFont(font2); 
    // Column titles in white over the header bars; with any sprache other than 0 or 1 none would
    // be drawn.
    if (sprache==0) {
      text ("GESCHLECHT", 325, 635); 
      text ("ALTER", 470, 635); 
      text ("MIGRATION", 615, 635); 
      text ("BILDUNG", 760, 635); 
      text ("EINKOMMEN", 905, 635);
    } 
    else if (sprache==1) {
      text ("SEX", 325, 632); 
      text ("AGE", 470, 635); 
      text ("MIGRATION", 615, 635); 
      text ("EDUCATION", 760, 635); 
      text ("INCOME", 905, 635);
    }
    noFill();


    fill(77, 77, 77);
    textFont(font2);
    if (sprache==0) {

      text ("Alle", 325, 664); 
      text ("Frauen", 325, 684); 
      text ("Männer", 325, 704); 

      text ("Alle", 470, 667); 
      text ("10-19 Jahre", 470, 687); 
      text ("20-39 Jahre", 470, 707); 
      text ("40-59 Jahre", 470, 727); 
      text ("> 60 Jahre", 470, 747);  

      text ("Alle", 615, 667); 
      text ("Österreich", 615, 687); 
      text ("EU", 615, 707); 
      text ("Nicht-EU", 615, 727); 

      text ("Alle", 760, 667); 
      text ("Hoch", 760, 687); 
      text ("Mittel", 760, 707); 
      text ("Niedrig", 760, 727);   

      text ("Alle", 905, 667); 
      text ("Hoch", 905, 687); 
      text ("Mittel", 905, 707); 
      text ("Niedrig", 905, 727); 
      text ("Sehr niedrig", 905, 747);
    } 
    else if (sprache==1) {
      text ("all", 325, 667); 
      text ("women", 325, 687); 
      text ("men", 325, 707); 

      text ("all", 470, 667); 
      text ("10-19 years", 470, 687); 
      text ("20-39 years", 470, 707); 
      text ("40-59 years", 470, 727); 
      text ("> 60 years", 470, 747);  

      text ("all", 615, 667); 
      text ("Austria", 615, 687); 
      text ("EU", 615, 707); 
      text ("Non-EU", 615, 727); 

      text ("all", 760, 667); 
      text ("high", 760, 687); 
      text ("middle", 760, 707); 
      text ("low", 760, 727);   

      text ("all", 905, 667); 
      text ("high", 905, 687); 
      text ("middle", 905, 707); 
      text ("low", 905, 727); 
      text ("very low", 905, 747);
    }      

    // Each button first refreshes its hover flag from the current mouse position and then draws
    // itself. mousePressed relies on these over flags, so a click only registers on a button after
    // at least one frame has run with the mouse over it.
    Geschlecht [0].update();
    Geschlecht [0].display();

    Geschlecht [1].update();
    Geschlecht [1].display();

    Geschlecht [2].update();
    Geschlecht [2].display();

    Alter [0].update();
    Alter [0].display();

    Alter [1].update();
    Alter [1].display();

    Alter [2].update();
    Alter [2].display();

    Alter [3].update();
    Alter [3].display();

    Alter [4].update();
    Alter [4].display();

    Migration [0].update();
    Migration [0].display();

    Migration [1].update();
    Migration [1].display();

    Migration [2].update();
    Migration [2].display();

    Migration [3].update();
    Migration [3].display();

    Bildung [0].update();
    Bildung [0].display();

    Bildung [1].update();
    Bildung [1].display();

    Bildung [2].update();
    Bildung [2].display();

    Bildung [3].update();
    Bildung [3].display();

    Einkommen [0].update();
    Einkommen [0].display();

    Einkommen [1].update();
    Einkommen [1].display();

    Einkommen [2].update();
    Einkommen [2].display();

    Einkommen [3].update();
    Einkommen [3].display();

    Einkommen [4].update();
    Einkommen [4].display();
  }

  /**
   * At most one button can react to a click, since the hit areas of different rows and columns do
   * not overlap. After the group checks the filter always runs again with all current bounds, and
   * the click is always passed on to the Viewer, so a click on the panel also redoes the map
   * selection at that screen position.
   */
  public void mousePressed() {
    if (Geschlecht[0].press()) {
      println("0");
      geschlecht=0; 
    } 
    if (Geschlecht[1].press()) {
      println("2");
      geschlecht=2;
    } 
    if (Geschlecht[2].press()) {
      println("1");
      geschlecht=1;
    } 
    // The age buttons set the bounds that filter() reads as [min, max]. "All" uses 0..1000.
    if (Alter[0].press()) {
      minage=0;
      maxage=1000;
    } 
    if (Alter[1].press()) {
      minage=0;
      maxage=19;
    } 
    if (Alter[2].press()) {
      minage=20;
      maxage=39;
    } 
    if (Alter[3].press()) {
      minage=40;
      maxage=59;
    }  
    if (Alter[4].press()) {
      minage=60;
      maxage=1000;
    }  
    // Migration rows map to single codes from readPolls: Austria 0, EU 1, non-EU 2; "all" spans 0
    // to 3.
    if (Migration[0].press()) {
      minmigration=0;
      maxmigration=3;
    } 
    if (Migration[1].press()) {
      minmigration=0;
      maxmigration=0;
    } 
    if (Migration[2].press()) {
      minmigration=1;
      maxmigration=1;
    } 

    if (Migration[3].press()) {
      minmigration=2;
      maxmigration=2;
    } 
    // Education rows compare the raw Poll.education value: high 5 to 7, middle 3 to 4, low 1 to 2,
    // and "all" 0 to 1000.
    if (Bildung[0].press()) {
      mineducation=0;
      maxeducation=1000;
    } 
    if (Bildung[1].press()) {
      mineducation=5;
      maxeducation=7;
    } 
    if (Bildung[2].press()) {
      mineducation=3;
      maxeducation=4;
    } 
    if (Bildung[3].press()) {
      mineducation=1;
      maxeducation=2;
    } 
    // Because filter excludes the lower income bound, each row keeps whole codes: very low keeps
    // 1, low keeps 2, middle keeps 3, high keeps 4 up to 100, and "all" starts from 0.
    if (Einkommen[0].press()) {
      minincome=-1;
      maxincome=1000;
    } 
    if (Einkommen[1].press()) {
      minincome=3;
      maxincome=100;
    } 
    if (Einkommen[2].press()) {
      minincome=2;
      maxincome=3;
    }
    if (Einkommen[3].press()) {
      minincome=1;
      maxincome=2;
    }
    if (Einkommen[4].press()) {
      minincome=0;
      maxincome=1;
    }
    viewer.filter(geschlecht, minage, maxage, minmigration, maxmigration, mineducation, maxeducation, minincome, maxincome);
    viewer.mousePressed();
  }

  public void mouseDragged() {
    viewer.mouseDragged();
  }

  public void mouseReleased() {
    viewer.mouseReleased();
  }

  /**
   * Only single-notch rotations act: a negative one zooms in and a positive one zooms out, both
   * about the mouse position. An event reporting a rotation of 2 or more notches does nothing.
   */
  class MouseWheelInput implements MouseWheelListener {
    public void mouseWheelMoved(MouseWheelEvent event) {      
      int wheelRotation = event.getWheelRotation();
      if (wheelRotation==-1) viewer.zoomin();
      if (wheelRotation==1)  viewer.zoomout();
    }
  }

  ////////////////////////
  // interface controls
  ///////////////////////
  public void keyPressed() {
    // While edit is true every key goes into the label text and no shortcut runs. Outside edit
    // mode ENTER or RETURN starts a fresh empty text; the other keys below are independent ifs, so
    // each press triggers at most its own shortcut.
    if (edit) {
      if ((key == DELETE) || (key == ENTER) || (key == RETURN)) {
        edit = false;
        viewer.renamePoint(typing);
      }
      else if ((key == BACKSPACE) && (typing.length() > 0)) {
        typing = typing.substring(0, typing.length() - 1);
      }
      else if (key != CODED) {
        typing += key;
      }
    }
    else {
      if ((key == ENTER) || (key == RETURN)) {
        edit = true;
        typing = "";
      }
      if (key == 'm') {
        viewer.startMove();
      }

      /////////////////////////////////////
      /// Filter - Geschlecht
      ////////////////////////////////////
      if (key == '1') {
        // Steps the gender code backwards 0, 2, 1, 0. Codes 1 and 2 sit on buttons 2 and 1, hence
        // the swapped indexes; setting over first makes press() accept the simulated click and
        // uncheck the other buttons. update() overwrites over on the next frame.
        geschlecht--;
        if (geschlecht<0) {
          geschlecht=2; 
        } 
        if (geschlecht==1) {
          Geschlecht[2].over = true;
          Geschlecht[2].press();
        } 
        else if (geschlecht==2) {
          Geschlecht[1].over = true;
          Geschlecht[1].press();
        } 
        else {
          Geschlecht[geschlecht].over = true;
          Geschlecht[geschlecht].press();
        }
        viewer.filter(geschlecht, minage, maxage, minmigration, maxmigration, mineducation, maxeducation, minincome, maxincome);
      }

      /////////////////////////////////////
      /// Filter - Alter
      ////////////////////////////////////

      if (key == '2') {
        // Age steps forward through rows 0 to 4 and wraps to 0; the bounds set here must stay
        // equal to those of the age buttons in mousePressed, or the key and the click would filter
        // differently for the same row.
        age++;
        if (age>4) {
          age = 0;
        }

        Alter[age].over = true;
        Alter[age].press();

        if (age==0) {
          minage=0;
          maxage=1000;
        }
          
        if (age==1) {
          minage=0;
          maxage=19;
        }
        if (age==2) {
          minage=20;
          maxage=39;
        } 
        if (age==3) {
          minage=40;
          maxage=59;
        } 
        if (age==4) {
          minage=60;
          maxage=1000;
        } 
        viewer.filter(geschlecht, minage, maxage, minmigration, maxmigration, mineducation, maxeducation, minincome, maxincome);
      }

      /////////////////////////////////////
      /// Filter - Migration
      ////////////////////////////////////
      if (key == '3') {
        // Migration steps through rows 0 to 3 and wraps; the bounds repeat the button mapping in
        // mousePressed.
        migration++;
        if (migration>3) {
          migration=0;
        }

        Migration[migration].over = true;
        Migration[migration].press();


        if (migration==0) {
          minmigration=0;
          maxmigration=3;
        } 
        if (migration==1) {
          minmigration=0;
          maxmigration=0;
        } 
        if (migration==2) {
          minmigration=1;
          maxmigration=1;
        } 
        if (migration==3) { 
          minmigration=2;
          maxmigration=2;
        }

        viewer.filter(geschlecht, minage, maxage, minmigration, maxmigration, mineducation, maxeducation, minincome, maxincome);
      }

      /////////////////////////////////////
      /// Filter - Bildung
      ////////////////////////////////////   
      if (key == '4') {
        // Education steps through rows 0 to 3 and wraps; the bounds repeat the button mapping in
        // mousePressed.
        education++;
        if (education>3) {
          education=0;
        }
        Bildung[education].over = true;
        Bildung[education].press();

        if (education==0) {
          mineducation=0;
          maxeducation=1000;
        } 
        if (education==1) {
          mineducation=5;
          maxeducation=7;
        } 
        if (education==2) {
          mineducation=3;
          maxeducation=4;
        } 
        if (education==3) {
          mineducation=1;
          maxeducation=2;
        }
        viewer.filter(geschlecht, minage, maxage, minmigration, maxmigration, mineducation, maxeducation, minincome, maxincome);
      }


      /////////////////////////////////////
      /// Filter- Einkommen
      ////////////////////////////////////  
      if (key == '5') {
        // Income steps through rows 0 to 4 and wraps; the bounds repeat the button mapping in
        // mousePressed, with -1 as the lower bound for "all".
        income++;
        if (income>4) {
          income=0;
        }
        Einkommen [income].over = true;
        Einkommen [income].press();

        if (income==0) {
          minincome=-1;
          maxincome=1000;
        } 
        if (income==1) {
          minincome=3;
          maxincome=100;
        } 
        if (income==2) {
          minincome=2;
          maxincome=3;
        }
        if (income==3) {
          minincome=1;
          maxincome=2;
        }
        if (income==4) {
          minincome=0;
          maxincome=1;
        }
        viewer.filter(geschlecht, minage, maxage, minmigration, maxmigration, mineducation, maxeducation, minincome, maxincome);
      }

      if (key == 'p') {
        // Switches the Viewer background between the map bitmap and the prerendered route lines.
        viewer.toggleMap();
      }

      /////////////////////////////////////
      /// Informations-Bereich
      ////////////////////////////////////  
      if (key == 'i') {
        if (info==1) {
          info=0;
        } 
        else {
          info = 1;
        }
      }

      if (key=='h') {
        if (info==2) {
          info=0;
        } 
        else {
          info = 2;
        }
      }

      if (key=='l') {
        // With only two languages, this alternates sprache between 0 and 1.
        if (sprache>=1) {
          sprache=0;
        } 
        else { 
          sprache++;
        }
        println("sprache : " + sprache);
      }

      /////////////////////////////////////
      // Bewegungsfunktionen
      ////////////////////////////////////  

      if (key == 'a') {
        // Pans by 10 screen pixels; moveX scales the step by the zoom factor into map pixels,
        // clamps the view and reselects the point nearest the window centre.
        viewer.moveX(10.0f);
      }
      if (key == 'b') {
        viewer.moveX(-10.0f);
      }
      if (key == 'd') {
        viewer.moveY(10.0f);
      }
      if (key == 'e') {
        viewer.moveY(-10.0f);
      }
      if (key == 'c') {
        // Zooms in by 1.5 per press until z falls to 0.2 or below, then zooms out five steps at
        // once. From z 1: 0.667, 0.444, 0.296, 0.198, and the next press goes 0.296, 0.444, 0.667,
        // 1.0, 1.5, so the cycle repeats from 1.5.
        if (viewer.z>0.2f) {
          viewer.zoomin2();
        } 
        else {
          viewer.zoomout2(); 
          viewer.zoomout2(); 
          viewer.zoomout2(); 
          viewer.zoomout2(); 
          viewer.zoomout2();
        }
      }
    }
  }


  //Filter Button Klasse 
  class Button {
    /**
     * Top-left corner and square edge in window pixels; me is this button's index in others, the
     * group array shared by all its members.
     */
    int x, y;
    int size;
    boolean over = false;    
    boolean checked = false; 
    int me;
    Button[] others;

    Button(int xp, int yp, int s, int m, Button[] o) {
      x = xp; 
      y = yp;
      size = s;
      me = m;
      others = o;
    }

    /**
     * The hit box is the square plus 70 px to its right, so the row label next to the square also
     * counts as the button.
     */
    public void update() { 
      if (mouseX >=x && mouseX <=x+size+70 &&
        mouseY >=y && mouseY <=y+size) {
        over = true;
      } 
      else { 
        over = false;
      }
    }

    /**
     * Returns whether the button is under the mouse. If it is, it becomes checked and every other
     * member of the group is unchecked, which gives the radio behaviour; otherwise nothing
     * changes.
     */
    public boolean press() { 
      if (over) { 
        checked = true;
        for(int i=0; i<others.length; i++){
          if(i!=me){
            others[i].checked=false;
          }
        }
        return true;
      } 
      else {
        return false;
      }
    }

    /**
     * The stroke colour shows the state: magenta when checked, grey on hover, white otherwise.
     * noFill before rect leaves the 117 x 18 px outline hollow, framing both the square and its
     * row label.
     */
    public void display() {
      smooth();
      strokeWeight(2);
      rectMode(CORNER);
      noFill();
      if (checked) {
        stroke(204, 0, 106);
        fill(204, 0, 106);
      }
      else if (over) { 
        stroke(180, 180, 180);
        fill(180, 180, 180);
      } 
      else {
        stroke(255);
        fill(180, 180, 180);
      }

      noFill();
      rect(x, y, (size+102), (size+3));
    }
  }
  
  /**
   * Codes that readPolls counts as EU (migration code 1); it scans the list linearly for every
   * code column of every poll.
   */
  Integer EU_List[] = {15, 20, 27, 28, 33, 35, 36, 40, 49, 52, 73, 78, 79, 96, 107, 108, 110, 115, 123, 124, 126, 138, 145, 152, 155};
  
  /**
   * One map location in bitmap pixel coordinates. labels and lcount are parallel lists,
   * lcount.get(i) counting how often labels.get(i) was used for visits here; readPoints puts the
   * default label at index 0 with count 0. The group arrays are indexed by the codes and buckets
   * that statisticsOnPoint uses.
   */
  class Point {
    public int id;     // point ID
    public float x;
    public float y;
    /**
     * Visits with a label id above 0 by polls that pass the current filter; set by filter and used
     * for the dot size.
     */
    public short count; // point frequency
    /**
     * Read from the optional fourth column of points.txt (0 when absent), written back by
     * writePoints and changed by markPoint.
     */
    public short mark; 
    public ArrayList labels = new ArrayList(); // list of Label structs
    public ArrayList lcount = new ArrayList();  // frequency of labels in this point
    public short[] gender=new short[3];  // frequency per group
    public short[] migration=new short[3];
    public short[] income=new short[5];
    public short[] education=new short[4];
    public short[] age=new short[4];
    // heterogeneity value
    public float heter;
  }

  /**
   * An undirected segment between two points; findOrAddPair orders the ends by id, so each pair of
   * points exists once. count is the number of path steps using it (all polls after readPath, only
   * filtered polls after filter) and length the straight-line distance that markers are
   * interpolated over.
   */
  class Pair {
    public Point a;     // point a
    public Point b;     // point b
    public short count; // number of travels
    public float length;
  }

  /**
   * One route of a poll. points and labels are parallel, one entry per visit; as readPath builds
   * it, pairs.get(k) joins points k and k+1, so pairs has one entry less than points.
   */
  class Path {
    public ArrayList points; // list of Point structs
    public ArrayList labels; // list of Label structs
    public ArrayList pairs;

    Path() { 
      points = new ArrayList(); 
      labels = new ArrayList(); 
      pairs = new ArrayList();
    }
  }

  /**
   * One questionnaire record with two routes, path[0] and path[1], plus the state of its animated
   * marker. Codes come straight from polls.txt except migration, which readPolls derives from
   * several code columns.
   */
  class Poll {
    // questionnaire data access
    public short id; // questionnaire ID
    public byte gender; 
    public byte age;
    public byte education; 
    public int migration; 
    public byte income; 

    public Path[] path;
    
    // map navigation variables
    public float currentPosition=0;
    /**
     * currentPath picks route 0 or 1, currentPoint the segment within it, and currentPosition
     * (above) the distance already travelled along that segment in map pixels.
     */
    public int currentPath=0;
    public int currentPoint=0;
    /**
     * Jitter offset added to the marker position; only randomize changes it.
     */
    public float x=0;
    public float y=0;

    /**
     * Map pixels advanced per frame; filter sets it from the age or to 0, and 0 hides the marker.
     */
    public float speed=0;

    Poll() { 
      path = new Path[2]; 
      path[0] = new Path();
      path[1] = new Path();
    }
    
    /**
     * Random walk kept near the origin: each call adds up to range/10 to x and y, and a value
     * beyond plus or minus range is scaled by 0.9. With range 10 each step is at most 1, and x at
     * 10.5 becomes 9.45.
     */
    public void randomize(float range){     
      x += range * random(-1,1)/10;
      y += range * random(-1,1)/10;
      if (x> range) x*=0.9f;
      if (x<-range) x*=0.9f;
      if (y> range) y*=0.9f;
      if (y<-range) y*=0.9f;         
    }
  }

  /**
   * count changes only in renamePoint and decides in renumberLabels whether the label survives.
   */
  class Label {
    public short id;      // label ID
    public String text;  // label text
    public int count;     // usage count
  }

  /**
   * Holds the view state and all data. A map coordinate becomes a screen coordinate as (map -
   * offset) / z, so z is map pixels per screen pixel and a larger z shows more of the map. Width
   * and Height are the map rectangle that fills the viewport, kept at w*z and h*z by clip().
   */
  class Viewer {
    PFont font;
    private int x;   // positioning on window
    private int y;
    private int w;  // size of view port
    private int h;
    public float z = 1;  // zoom factor
    private float offsetX; // position in map bitmap
    private float offsetY;
    private float Width;   // size of zoom box
    private float Height;
    private boolean dirty; 
    private boolean moving = false;
    /**
     * false by default, so draw() starts on the route-line image rather than the map bitmap.
     */
    private boolean showmap = false;
    /**
     * Set by startMove (key m) and cleared on mouse release; while true, a left drag moves the
     * selected point instead of panning.
     */
    private boolean movement_enabled = false;
    /**
     * buf is viewport-sized and redrawn every frame; pathbuf has the map bitmap's size and is
     * drawn once by drawPathBuf.
     */
    private PGraphics buf;
    private PGraphics pathbuf;
    private PImage image; // map bitmap
    /**
     * Used by mergePoints: 0 idle, 2 while a first point waits in temp for its merge partner.
     */
    private int mode = 0; // 0: no point selected
    private Point selected = null; // currently selected point
    private Point temp = null;     // temporary Point used for merging points
    private ArrayList points;      // list of Point structs
    private ArrayList pairs;       // list of Pair structs
    private ArrayList polls;       // list of Poll structs
    private ArrayList labels;      // list of Label structs

    /**
     * The order of the reads matters: labels first because readPoints attaches label 0 to every
     * point, points and polls before readPath, which looks both up by id, calcPointColor after
     * readPath because it needs the statistics gathered there, and drawPathBuf last because it
     * needs the pairs.
     */
    Viewer(int x, int y, int w, int h) {
      this.x=x;
      this.y=y;
      this.w=w;
      this.h=h;
      this.image=loadImage("karte.png");
      buf = createGraphics(w, h, JAVA2D);
      pathbuf = createGraphics(image.width, image.height, JAVA2D);
      // Starts with the map centre in the viewport centre; for a map 3000 px wide and w 1024,
      // offsetX is 1500 - 512 = 988. The clip() call also sets Width and Height before any draw.
      this.offsetX=image.width/2-w/2;
      this.offsetY=image.height/2-h/2;
      clip();
      points=new ArrayList();
      pairs=new ArrayList();
      polls=new ArrayList();
      labels=new ArrayList();
      readLabels();
      readPoints();
      readPolls();
      readPath();
      calcPointColor();
      drawPathBuf();
    }
    
    /**
     * Cuts the Width x Height rectangle at the offset out of the map or route image and stretches
     * it onto the w x h buffer, so everything drawn afterwards must use the same (map - offset) /
     * z transform to line up with it.
     */
    public void draw() {      
      buf.textFont(font1); // normal font for individual labels
      buf.beginDraw();
      buf.background(255, 255, 255);

      if(showmap)
         buf.image(image.get(round(offsetX), round(offsetY), round(Width), round(Height)), 0, 0, w, h);
      else
         buf.image(pathbuf.get(round(offsetX), round(offsetY), round(Width), round(Height)), 0, 0, w, h);
      
  
      // pairs
      int x1,y1,x2,y2;
      int psize = pairs.size();
      psize=0;
      buf.noFill();
      buf.stroke(164, 150, 96, 40); 
      buf.strokeWeight(1.0f/z);
      buf.strokeCap(ROUND);
      buf.strokeJoin(ROUND);
      for (int i=0;i<psize;i++) {
        Pair pair=(Pair)pairs.get(i);
        x1=round((pair.a.x-offsetX)/z);
        y1=round((pair.a.y-offsetY)/z);
        x2=round((pair.b.x-offsetX)/z);
        y2=round((pair.b.y-offsetY)/z);
        if ( ((x1<w)&&(x1>0)&&(y1<h)&&(y1>0)) || ((x2<w)&&(x2>0)&&(y2<h)&&(y2>0)) ) {
          if(pair.count>0){
            buf.smooth();
            buf.strokeWeight(0.1f*sqrt(pair.count)/z);
            buf.beginShape();
            buf.vertex(x1, y1);
            buf.vertex(x2, y2);
            buf.endShape();
          }
        }
      }
      
      // points
      int psize2 = points.size();
      float r;
      buf.noStroke();
      for (int i=0;i<psize2;i++) {
        Point point=(Point)points.get(i);
        // A point is drawn only when its transformed centre lies strictly inside the viewport, so
        // dots at the very edge vanish whole instead of being cut.
        int x = round((point.x-offsetX)/z);
        int y = round((point.y-offsetY)/z);
        if ( (x<w)&&(x>0)&&(y<h)&&(y>0) ) {
          if(point.count>0){
            // The size grows with the square root of the visits and with zoom: count 12 at z 0.5
            // gives 1.5 * sqrt(16) / 0.5 = 12 px. A point with no filtered visits gets 0 and shows
            // nothing.
            r=1.5f*sqrt(point.count+4)/z; // radius
          }else{
            r=0;
          }
          // center dot
            if (point.mark==0){
              buf.fill(0, 0, 255);
            }
            else if (point.mark==1){
              buf.fill(128, 128, 128);  
            }
            else if (point.mark==2){
              buf.fill(225, 150, 0);  
            }
            else if (point.mark==3){
              buf.fill(0, 225, 0);  
            }
            else if (point.mark==4){
              buf.fill(0, 0, 0);  
            }
             
                      
            // The selected point gets a red disc three times its dot size with a white inner disc,
            // and the normal dot is drawn over both.
            if (point==selected) {
              buf.fill(255, 0, 0);
              buf.ellipse(x, y, r*3, r*3);
              buf.fill(255, 255, 255);
              buf.ellipse(x, y, r*1.1f, r*1.1f);
            } 
            else if (point==temp) {
              buf.fill(255, 255, 255);
            }
          buf.smooth();
          // Opacity follows the heterogeneity value, which calcPointColor keeps between 10 and
          // 100, so more mixed places look more solid.
          buf.fill (204, 0, 102, point.heter*4.2f);
          buf.strokeWeight(1);
          buf.stroke (177, 0, 93, 10);
          buf.ellipse(x, y, r, r); 

          // label
          if ((z<0.3f)&&(r>0)) {
            // Labels appear only when zoomed in below z 0.3 and for dots with visits; each label
            // goes on its own 12 px line beside the dot, and the default label at index 0 leaves
            // its line empty.
            int lsize = point.labels.size();
            for (int l=0;l<lsize;l++) {
              Label label=(Label)point.labels.get(l);
              if(label.id>0){
                buf.fill(82, 59, 61);
                buf.text(label.text, x+r*0.5f,y-r*0.5f+l*12);
              }
            }
          }
        }
      }
      
      // polls
      int qsize = polls.size();
      buf.strokeWeight(1.0f);
      buf.rectMode(CENTER);
      // The marker size is 5 screen pixels at z 1 and grows as the view zooms in, e.g. 10 at z
      // 0.5.
      float d=5.0f/z;
      for (int i=0;i<qsize;i++) {
        Poll poll=(Poll)polls.get(i);
        // A poll whose current route has fewer than two segments is skipped and never advances.
        if(poll.path[poll.currentPath].pairs.size()>1){
          
          float m=1.0f;
          Pair pair=(Pair)poll.path[poll.currentPath].pairs.get(poll.currentPoint);
          Label label=(Label)poll.path[poll.currentPath].labels.get(poll.currentPoint);
          float len=pair.length;
          // Past the end of its segment a marker moves to the next one; at the end of a route it
          // switches to the start of the other route.
          if(poll.currentPosition>len){
            poll.currentPoint++;
            if(poll.currentPoint>=poll.path[poll.currentPath].pairs.size()){
             poll.currentPoint=0;
             poll.currentPath=1-poll.currentPath;
            }
            // Runs when the other route has no segments at all: currentPoint 0 is then already out
            // of range, so the marker returns to the start of the route it just finished.
            if(poll.currentPoint>=poll.path[poll.currentPath].pairs.size()){
             poll.currentPoint=0;
             poll.currentPath=1-poll.currentPath;
            }
            pair=(Pair)poll.path[poll.currentPath].pairs.get(poll.currentPoint);
            label=(Label)poll.path[poll.currentPath].labels.get(poll.currentPoint);
            // The overshoot carries into the new segment, but when the segment starts at a
            // labelled place it is cut to a tenth, e.g. 0.6 becomes 0.06, so the pause below
            // starts near 0.
            poll.currentPosition-=len;
            if(label.id>0){
              poll.currentPosition/=10.0f;
            }
            len=pair.length;
          }
          
          
          Point point1=(Point)poll.path[poll.currentPath].points.get(poll.currentPoint);
          Point point2=(Point)poll.path[poll.currentPath].points.get(poll.currentPoint+1);          
          // Linear interpolation plus jitter: from (100,200) to (140,230) with len 50 and position
          // 25, the marker sits at (120,215) before jitter, offset and zoom are applied.
          int x=round( (point1.x+poll.x+poll.currentPosition*(point2.x-point1.x)/len-offsetX)/z);
          int y=round( (point1.y+poll.y+poll.currentPosition*(point2.y-point1.y)/len-offsetY)/z);
          // At a labelled place the marker pulses over the first 2 pixels of the segment while
          // moving at a tenth of its speed: m = 1 + p(2 - p) rises from 1 to 2 at p 1 and falls
          // back to 1 at p 2, e.g. p 0.5 gives 1.75.
          if(label.id>0 && poll.currentPosition<2) {
            m=1+1*poll.currentPosition*(2-poll.currentPosition);  
            poll.currentPosition+=0.1f*poll.speed;
          }
          else { 
            m=1;
            poll.currentPosition+=poll.speed;
          }
          // Hidden markers (speed 0) and markers outside the viewport are neither drawn nor held
          // at the selected point, though their position still advanced above.
          if ( (x<w)&&(x>0)&&(y<h)&&(y>0) && (poll.speed>0) ) {
            
            if(selected!=null){
              // Markers sped up to 5 by a selection stop at the selected point: the position is
              // reset every frame and they jitter around it at 1.5 times their size.
              if(point1.id==selected.id && poll.speed==5.0f){
                poll.currentPosition=0;
                m=1.5f;
                poll.randomize(10.0f);
              }
            }
            
             // Gender code 2 is green and 1 blue, the colours of the help legend; any other code
             // is white.
             if (poll.gender==2) {
               buf.stroke(180, 216, 0, 255);
               buf.fill(180, 216, 0, 120);
             }
             else if (poll.gender==1) {
               buf.stroke(0, 178, 235, 255);
               buf.fill(0, 178, 235, 120);
             }
             else {
              buf.stroke(255, 255, 255); 
              buf.fill(255, 255, 255); 
             }
            // The shape shows the migration code: square for 0, triangle for 1, diamond for
            // anything else.
            if(poll.migration==0) 
                buf.rect(x, y, d*m, d*m);
            else if(poll.migration==1) 
                buf.triangle(x-d*m*0.55f, y+d*m*0.55f, x+d*m*0.55f, y+d*m*0.55f, x, y-d*m*0.6f);
            else 
                buf.quad(x, y+d*m*0.7f, x+d*m*0.35f, y, x, y-d*m*0.7f, x-d*m*0.35f, y);
          }
        }
       }

      // district labels
      buf.fill(108, 194, 175, 150);
      buf.textFont(font5);
      int lx,ly;
      // District names sit at fixed map pixel positions and go through the same transform as
      // points: with offset (1300,1500) and z 1, the first one lands at (530,427).
      lx=round((1830-offsetX)/z);
      ly=round((1927-offsetY)/z);
      buf.text("INNERE STADT",lx,ly);
      lx=round((1200-offsetX)/z);
      ly=round((522-offsetY)/z);
      buf.text("ANDRITZ",lx,ly);
      lx=round((1650-offsetX)/z);
      ly=round((1370-offsetY)/z);
      buf.text("GEIDORF",lx,ly);
      lx=round((2197-offsetX)/z);
      ly=round((2087-offsetY)/z);
      buf.text("ST. LEONHARD",lx,ly);
      lx=round((1056-offsetX)/z);
      ly=round((1897-offsetY)/z);
      buf.text("LEND",lx,ly);
      lx=round((1210-offsetX)/z);
      ly=round((2637-offsetY)/z);
      buf.text("GRIES",lx,ly);
      lx=round((2040-offsetX)/z);
      ly=round((2867-offsetY)/z);
      buf.text("JAKOMINI",lx,ly);
      lx=round((2062-offsetX)/z);
      ly=round((3625-offsetY)/z);
      buf.text("LIEBENAU",lx,ly);
      lx=round((3036-offsetX)/z);
      ly=round((2987-offsetY)/z);
      buf.text("ST.PETER",lx,ly);
      lx=round((3008-offsetX)/z);
      ly=round((2242-offsetY)/z);
      buf.text("WALTENDORF",lx,ly);
      lx=round((3256-offsetX)/z);
      ly=round((1811-offsetY)/z);
      buf.text("RIES",lx,ly);
      lx=round((2728-offsetX)/z);
      ly=round((733-offsetY)/z);
      buf.text("MARIATROST",lx,ly);
      lx=round((382-offsetX)/z);
      ly=round((1247-offsetY)/z);
      buf.text("GÖSTING",lx,ly);
      lx=round((262-offsetX)/z);
      ly=round((2155-offsetY)/z);
      buf.text("EGGENBERG",lx,ly);
      lx=round((473-offsetX)/z);
      ly=round((3010-offsetY)/z);
      buf.text("WETZELSDORF",lx,ly);
      lx=round((522-offsetX)/z);
      ly=round((4057-offsetY)/z);
      buf.text("STRASSGANG",lx,ly);
      lx=round((1576-offsetX)/z);
      ly=round((4000-offsetY)/z);
      buf.text("PUNTIGAM",lx,ly);
      
      buf.endDraw();
      // Copies the finished buffer onto the window at the viewer's own position.
      image(buf.get(0, 0, w, h), x, y, w, h);
        
    }

    /**
     * Draws every pair once onto the map-sized buffer at map coordinates, and draw() then samples
     * it like the map bitmap. It runs only from the constructor, so later count changes by filter
     * and later point edits do not alter these lines.
     */
    private void drawPathBuf() {
      // pairs
      pathbuf.beginDraw();
      pathbuf.background(255, 255, 255);
      pathbuf.noFill();
      pathbuf.stroke(164, 150, 96, 40); 
      pathbuf.strokeWeight(1.0f/z);
      pathbuf.strokeCap(ROUND);
      pathbuf.strokeJoin(ROUND);
      pathbuf.smooth();

      int psize = pairs.size();
      for (int i=0;i<psize;i++) {
        Pair pair=(Pair)pairs.get(i);
        // pathbuf is drawn once at map resolution, so the line width ignores zoom. It uses the
        // pair counts that readPath collects, one per traversal in all paths.
        pathbuf.strokeWeight(0.1f*sqrt(pair.count));
        pathbuf.beginShape();
        pathbuf.vertex(pair.a.x, pair.a.y);
        pathbuf.vertex(pair.b.x, pair.b.y);
        pathbuf.endShape();
      }
      pathbuf.endDraw();
    }

    // draw box with point info at fixed position (x,y)
    public void drawPointInfo(int x, int y, int sprache){
      // box background    
      
      if(selected==null) return;
      
      // Nothing is drawn without a selection. The grey backdrop is fixed at the window's top-left
      // corner while texts and charts are placed relative to x and y.
      fill(200,200,200, 200); 
      rect(0, 0, 250, 500);
      
      // gender circle stats
      strokeWeight(1);
      stroke(180, 216, 0, 255);
      fill(180, 216, 0, 120);
      // Two pie slices from 12 o'clock: green clockwise by the share of gender code 2 and blue
      // counter-clockwise by the share of code 1. With gender[2] 3 and count 4 the green slice
      // covers three quarters; max(1, count) keeps the divisor above 0.
      arc(x+50, y+110, 60, 60,-HALF_PI,TWO_PI*(selected.gender[2])/max(1, selected.count)-HALF_PI);
      stroke(0, 178, 235, 255);
      fill(0, 178, 235, 120);
      arc(x+50, y+110, 60, 60,-TWO_PI*(selected.gender[1])/max(1, selected.count)-HALF_PI,-HALF_PI);

      // textes
      fill(177, 0, 93);
      textFont(font3);
      text("GESCHLECHT:", x+10, y+70); 
      text("ALTER:", x+10, y+160); 
      text("MIGRATION:", x+10, y+250); 
      text("BILDUNG:", x+10, y+325); 
      text("EINKOMMEN:", x+10, y+400);

      fill(255, 0, 0);
      int lsize = selected.labels.size(); 
      for (int l=0;l<lsize;l++){
        Label label=(Label)selected.labels.get(l);
        if (label.id>0){
            text(label.text, x+10, y+10);
        }
      }
        
      fill(0, 0, 0, 190);
      textFont(font0);
      text("Heterogenität:  "+nf(selected.heter,2,1), x+10, y+30); 
      text("Personenfrequenz:  "+selected.count, x+10, y+45);

      text("14-19", x+10, y+180); 
      text("20-39", x+10, y+195); 
      text("40-59", x+10, y+210); 
      text("60 +", x+10, y+225);
      
      text("A", x+10, y+270); 
      text("EU", x+10, y+285); 
      text("N-EU", x+10, y+300); 

      text("niedrig", x+10, y+345); 
      text("mittel", x+10, y+360); 
      text("hoch", x+10, y+375);
      
      text("s. niedr.", x+10, y+420); 
      text("niedrig", x+10, y+435); 
      text("mittel", x+10, y+450); 
      text("hoch", x+10, y+465);
      
      fill(180, 180, 0); 
      text("Frauen: ", x+110, y+120);
      fill(0, 178, 235); 
      text("Männer: ", x+110, y+135);


      fill(0, 0, 0, 190);
      rectMode(CORNER);
      noFill();
      strokeWeight(1);      
      stroke(0,0,0,180);
      
      // numbers
      text(nf(100.0f*(selected.gender[1])/max(1, selected.count),2,1), x+150, y+135);
      text(nf(100.0f*(selected.gender[2])/max(1, selected.count),2,1), x+150, y+120);

      // bar charts (age)
      if(selected.age[0]>0){
        // Bars are 150 px for 100 % with the percentage printed after them: age[1] 3 of count 12
        // gives a 37.5 px bar and "25.0". A group count above 0 means count is above 0 too, since
        // both come from the same filter pass over labelled visits.
        rect(x+50, y+170, 150.0f*selected.age[0]/selected.count, 10);
        text(nf(100.0f*selected.age[0]/selected.count,2,1), x+55+150.0f*selected.age[0]/selected.count, y+180);
      }
      if(selected.age[1]>0){
        rect(x+50, y+185, 150.0f*selected.age[1]/selected.count, 10);
        text(nf(100.0f*selected.age[1]/selected.count,2,1), x+55+150.0f*selected.age[1]/selected.count, y+195);
      }
      if(selected.age[2]>0){
        rect(x+50, y+200, 150.0f*selected.age[2]/selected.count, 10);
        text(nf(100.0f*selected.age[2]/selected.count,2,1), x+55+150.0f*selected.age[2]/selected.count, y+210);
      }
      if(selected.age[3]>0){
        rect(x+50, y+215, 150.0f*selected.age[3]/selected.count, 10);
        text(nf(100.0f*selected.age[3]/selected.count,2,1), x+55+150.0f*selected.age[3]/selected.count, y+225);
      }
      
      // bar charts (migration)
      if(selected.migration[0]>0){
        rect(x+50, y+260, 150.0f*selected.migration[0]/selected.count, 10);
        text(nf(100.0f*selected.migration[0]/selected.count,2,1), x+55+150.0f*selected.migration[0]/selected.count, y+270);
      }
      if(selected.migration[1]>0){
        rect(x+50, y+275, 150.0f*selected.migration[1]/selected.count, 10);
        text(nf(100.0f*selected.migration[1]/selected.count,2,1), x+55+150.0f*selected.migration[1]/selected.count, y+285);
      }
      if(selected.migration[2]>0){
        rect(x+50, y+290, 150.0f*selected.migration[2]/selected.count, 10);
        text(nf(100.0f*selected.migration[2]/selected.count,2,1), x+55+150.0f*selected.migration[2]/selected.count, y+300);
      }
      
      // bar charts (education)
      if(selected.education[1]>0){
        // Education bucket 0 and income code 0 are not charted; only the named buckets get bars.
        rect(x+50, y+335, 150.0f*selected.education[1]/selected.count, 10);
        text(nf(100.0f*selected.education[1]/selected.count,2,1), x+55+150.0f*selected.education[1]/selected.count, y+345);
      }
      if(selected.education[2]>0){
        rect(x+50, y+350, 150.0f*selected.education[2]/selected.count, 10);
        text(nf(100.0f*selected.education[2]/selected.count,2,1), x+55+150.0f*selected.education[2]/selected.count, y+360);
      }
      if(selected.education[3]>0){
        rect(x+50, y+365, 150.0f*selected.education[3]/selected.count, 10);
        text(nf(100.0f*selected.education[3]/selected.count,2,1), x+55+150.0f*selected.education[3]/selected.count, y+375);
      }
      
      // bar charts (income)
      if(selected.income[1]>0){
        rect(x+50, y+410, 150.0f*selected.income[1]/selected.count, 10);
        text(nf(100.0f*selected.income[1]/selected.count,2,1), x+55+150.0f*selected.income[1]/selected.count, y+420);
      }
      if(selected.income[2]>0){
        rect(x+50, y+425, 150.0f*selected.income[2]/selected.count, 10);
        text(nf(100.0f*selected.income[2]/selected.count,2,1), x+55+150.0f*selected.income[2]/selected.count, y+435);
      }
      if(selected.income[3]>0){
        rect(x+50, y+440, 150.0f*selected.income[3]/selected.count, 10);
        text(nf(100.0f*selected.income[3]/selected.count,2,1), x+55+150.0f*selected.income[3]/selected.count, y+450);
      }
      if(selected.income[4]>0){
        rect(x+50, y+455, 150.0f*selected.income[4]/selected.count, 10);
        text(nf(100.0f*selected.income[4]/selected.count,2,1), x+55+150.0f*selected.income[4]/selected.count, y+465);
      }
      
    }
    
    public void toggleMap(){
      showmap=!showmap;
    }

    /**
     * Selects the nearest labelled point within max(15z, 6) map pixels of the click, prints its
     * statistics and gives speed 5 to each moving poll that visits it with a real label; draw()
     * then gathers those markers there. The sketch runs filter just before this call, which resets
     * all speeds, so earlier gatherings end with each new click.
     */
    public void mousePressed() {      
      Point p=findPoint(getX(), getY(), max(15 * z, 6));
      if (p != null) {
        selected=p;
        println("Found Point " + p.id + " (" + p.count + "x)");
        int lsize = p.labels.size(); 
        for (int l=0;l<lsize;l++) {
          Label label=(Label)p.labels.get(l);
          Integer c=(Integer)p.lcount.get(l);
          println("   " + label.text + " ("+c+"x)");
        }
        println("   gender:    " + p.gender[0] + " , " + p.gender[1] + " , " + p.gender[2]);
        println("   migration: " + p.migration[0] + " , " + p.migration[1] + " , " + p.migration[2]);
        println("   age:       " + p.age[0] + " , " + p.age[1] + " , " + p.age[2] + " , " + p.age[3]);
        println("   income:    " + p.income[0] + " , " + p.income[1] + " , " + p.income[2]+ " , " + p.income[3]+ " , " + p.income[4]);
        println("   education: " + p.education[0] + " , " + p.education[1] + " , " + p.education[2]+ " , " + p.education[3]);
        println("   -> color:  " + p.heter);
        
        // set moving dots on path     
        int qsize = polls.size();
        for (int i=0;i<qsize;i++) {
          Poll poll=(Poll)polls.get(i);
          for(int j=0; j<2; j++){
            int lsize3 = poll.path[j].points.size();
            for (int l=0;l<lsize3;l++) {
              Point point=(Point)poll.path[j].points.get(l);
              Label label=(Label)poll.path[j].labels.get(l);
              // speed above 0.1 excludes hidden polls (speed 0) and the slowest ones; filter gives
              // age 110 exactly 0.1.
              if(point==selected && label.id>0 && poll.speed>0.1f){
               poll.speed=5.0f;
              }
            }
          }
          
        }

      } 
      else {
        selected=null;
      }
    }  

    /**
     * Linear scan for the closest point within radius r of (x,y), comparing squared distances.
     * Only points with more than the default label count, i.e. ones that got a visit with another
     * label in readPath or later edits; r2 shrinks to each hit so the nearest wins, and null means
     * none.
     */
    public Point findPoint(float x, float y, float r) {
      float s;
      Point found=null;
      float r2=r*r;
      int psize = points.size();
      for (int i=0;i<psize;i++) {
        Point point=(Point)points.get(i);
        s=(point.x-x)*(point.x-x)+(point.y-y)*(point.y-y);
        if (s<r2 && (point.labels.size()>1)) { 
          found=point;  
          r2=s;
        }
      }
      return found;
    }

    /**
     * Splits every pair whose segment passes within r of (x,y) at point, unless point already ends
     * it. t is the projection along the segment from a and d the perpendicular distance: a (0,0),
     * b (10,0) and (4,3) give t 0.4 and d 3.
     */
    public void splitPairs(Point point, float x, float y, float r){
      int psize = pairs.size();
      float d, t;
      for(int i=0;i<psize;i++) {
        Pair pair=(Pair)pairs.get(i);
        float distSq = + (pair.a.x-pair.b.x) * (pair.a.x-pair.b.x) 
            + (pair.a.y-pair.b.y) * (pair.a.y-pair.b.y);
        float dotProduct = (pair.a.x-pair.b.x) * (pair.a.x-x) 
            + (pair.a.y-pair.b.y) * (pair.a.y-y);
        t= dotProduct / distSq;
        d = (pair.a.x-pair.b.x) * (pair.a.y-y) 
            - (pair.a.y-pair.b.y) * (pair.a.x-x);
        d = abs(d)/sqrt(distSq);   
        if(d<r && t<1 && t>0){
          if( (pair.a==point) || (pair.b==point) ){
            // do nothing
          }else{
            splitPair(pair, point);
          }
        }
      }
    }
    
    /**
     * Same segment geometry as splitPairs, but measured at the mouse position in map pixels; keeps
     * the segment with the smallest distance under r strictly between its ends and returns its
     * index, or -1.
     */
    public int findPair(float x, float y, float r){
      int found=-1;
      float bestdist=r;
      int psize = pairs.size();
      float d, t;
      for(int i=0;i<psize;i++) {
        Pair pair=(Pair)pairs.get(i);
        
        float distSq = + (pair.a.x-pair.b.x) * (pair.a.x-pair.b.x) 
            + (pair.a.y-pair.b.y) * (pair.a.y-pair.b.y);
        float dotProduct = (pair.a.x-pair.b.x) * (pair.a.x-getX()) 
            + (pair.a.y-pair.b.y) * (pair.a.y-getY());
        t= dotProduct / distSq;
        d = (pair.a.x-pair.b.x) * (pair.a.y-getY()) 
            - (pair.a.y-pair.b.y) * (pair.a.x-getX());
        d = abs(d)/sqrt(distSq);   

        
        if(d<bestdist && t<1 && t>0){
          bestdist=d;
          found=i;
        }
      }
      println("findPair r= " + bestdist);
      
      if(found>-1) 
         splitPair((Pair)pairs.get(found),(Point)points.get(100));
      
      return found;
    }

    /**
     * Looks for a labelled point within 100 screen pixels (100z map pixels) of the window centre;
     * the selection becomes that point or null.
     */
    private void autoSelect() {
      // (re-)select Point on basis of current position in middle of window
      Point p = findPoint(offsetX + (w / 2 - x) * z, offsetY + (h / 2 - y) * z, 100 * z);
      if (p == null) {
        selected = null;
      } 
      else
        selected = p;
    }

    //--------------------- actions ----------------------------

    public void moveX(float z) {
      // The parameter z is the step in screen pixels and shadows the zoom field, which this.z
      // reaches.
      offsetX-=z*this.z;
      clip();
      autoSelect();
    }

    public void moveY(float z) {
      offsetY-=z*this.z;
      clip();
      autoSelect();
    }

    public void startMove() {
      movement_enabled = true;
    }

    /**
     * The sign makes the map follow the cursor: dragging 10 px right lowers offsetX by 10z. Point
     * drags change the point's coordinates only, so the prerendered route lines stay where they
     * were.
     */
    public void mouseDragged() {
      if (mouseButton == LEFT) { // drag selected point or whole map
        if ((selected!=null) && movement_enabled) {
          selected.x -= (pmouseX - mouseX)*z;
          selected.y -= (pmouseY - mouseY)*z;
        }
        else {
          offsetX += (pmouseX-mouseX)*z;
          offsetY += (pmouseY-mouseY)*z;
          clip();
        }
      }
    }

    public void mouseReleased() {
      movement_enabled = false;
    }

    /**
     * Zooms about the viewport centre: the map pixel there stays in place because z0 - z1 = 0.5 z1
     * when z1 = z0 / 1.5, which is exactly the offset added. Unlike zoomout2 it also reselects the
     * point nearest the centre.
     */
    public void zoomin2() {
      z /= 1.5f;
      offsetX+=(w/2-x)*z*0.5f;
      offsetY+=(h/2-y)*z*0.5f;
      clip();
      autoSelect();
    }

    public void zoomout2() {
      // Zoom out stops once z reaches 2; the offset shift uses the old z, matching z1 - z0 = 0.5
      // z0.
      if (z<2) {
        offsetX-=(w/2-x)*z*0.5f;
        offsetY-=(h/2-y)*z*0.5f;
        z *= 1.5f;
        clip();
      }
    }

    /**
     * Keeps the map pixel under the mouse fixed. At z 1 with the mouse 500 px in, z becomes 0.909
     * and the offset grows by 45.45, so offset + 500 * 0.909 is the same map pixel as before.
     */
    public void zoomin() {
      z /= 1.1f;
      offsetX+=(mouseX - x)*z*0.1f;
      offsetY+=(mouseY - y)*z*0.1f;
      clip();
    }

    /**
     * Mirror of zoomin with the old z, since z1 - z0 = 0.1 z0 when z1 = 1.1 z0; no zoom out
     * happens once z reaches 2.
     */
    public void zoomout() {
      if (z<2) {
        offsetX-=(mouseX - x)*z*0.1f;
        offsetY-=(mouseY - y)*z*0.1f;
        z *= 1.1f;
        clip();
      }
    }

    /**
     * Clamps the offsets so the visible rectangle starts inside the bitmap and ends at its right
     * and bottom edges (offsetX at most image.width - w*z), then sets Width and Height for the new
     * zoom. Every pan and zoom goes through here.
     */
    private void clip() {
      // clip pos
      if (offsetX<0) offsetX=0;
      if (offsetY<0) offsetY=0;
      if (offsetX>image.width-w*z) offsetX=image.width-w*z;
      if (offsetY>image.height-h*z) offsetY=image.height-h*z;

      // size of selection box
      Width=w*z;
      Height=h*z;
      redraw();
    }

    /**
     * Map pixel under the mouse: screen position relative to the viewer, times z, plus the offset.
     */
    public float getX() {
      return offsetX + (mouseX - x) * z;
    }

    public float getY() {
      return offsetY + (mouseY - y) * z;
    }

    //--------------------- file access ----------------------------

    private void readPoints() {
      // points.txt has one tab-separated line per point: id, x, y and an optional mark. count
      // starts at 0 until filter runs; an IO error is printed and leaves the points read so far.
      try {
        BufferedReader reader = createReader("points.txt");
        String line=null;
        Point point;
        String pieces[];
        Label label0=(Label)labels.get(0);
        while ( (line = reader.readLine()) != null) {
          pieces = split(line, TAB);
          point = new Point();
          point.id=parseInt(pieces[0]);
          point.x=parseFloat(pieces[1]);
          point.y=parseFloat(pieces[2]);
          point.count=0;
          if(pieces.length>3)
            point.mark= (short)parseInt(pieces[3]);
          else
            point.mark= 0;
          point.labels=new ArrayList();
          point.lcount=new ArrayList();
          point.labels.add(label0);
          // The default label goes first with count 0, so every point has at least one label and
          // findPoint's size test means "has another label".
          point.lcount.add(0);
          points.add(point);
        }
        reader.close();
      } 
      catch (IOException e) {
        System.out.println("IO error: " + e);
      }
      println("* "+points.size()+" points read ...");
    }

    /**
     * Makes each id equal to its list index, the case that findPoint(int) checks first.
     */
    private void renumberPoints() {
      int m=points.size();
      for (int i=0;i<m;i++) {
        Point point=(Point)points.get(i);
        point.id=(short)i;
      }
    }

    /**
     * Writes the same format readPoints parses, into the sketch's data folder, after renumbering
     * so that ids match list positions.
     */
    private void writePoints() {
      renumberPoints();
      println("writing points.txt");
      PrintWriter writer = createWriter("data/points.txt");
      int psize = points.size();
      for (int i=0;i<psize;i++) {
        Point point=(Point)points.get(i);
        writer.println(point.id + "\t" + point.x + "\t" + point.y + "\t" + point.mark);
      }
      writer.flush();
      writer.close();
    }

    /**
     * Tries list index id first and falls back to a scan; prints a message and returns null when
     * no point has that id.
     */
    private Point findPoint(int id) {
      int psize = points.size();
      Point point=(Point)points.get(id);
      if (point.id==id) return point;
      for (int i=0;i<psize;i++) {
        point=(Point)points.get(i);
        if (point.id==id) {
          println("point " + id + " = points.get()"+i+");");
          return point;
        }
      }
      println("Panic - point " + id + " not found !!!");
      return null;
    }

    /**
     * Swaps the ends so the lower id comes first, then returns the existing pair with those exact
     * ends or creates one with its length computed once here. Lookup is linear in the number of
     * pairs.
     */
    private Pair findOrAddPair(Point a, Point b) {
      if(a.id>b.id){ Point h=a; a=b; b=h;}  // a pair is uniquely ordered
      int psize = pairs.size();
      for (int i=0;i<psize;i++) {
        Pair pair=(Pair)pairs.get(i);

        if ((pair.a==a)&&(pair.b==b)) return pair;
      }
      Pair pair=new Pair();
      pair.a=a;
      pair.b=b;
      pair.length=sqrt( (a.x-b.x)*(a.x-b.x) + (a.y-b.y)*(a.y-b.y) );
      pairs.add(pair);
      return pair;
    }

    /**
     * polls.txt columns: 0 id, 1 gender, 2 age, 3 education, 8 to 13 six code columns for the
     * migration code, 14 income. Values are narrowed to byte or short as stored.
     */
    private void readPolls() {
      try {
        BufferedReader reader = createReader("polls.txt");
        String line=null;
        Poll poll;
        String pieces[];
        while ( (line = reader.readLine()) != null) {
          pieces = split(line, TAB);
          poll = new Poll();
          poll.id= (short)parseInt(pieces[0]);
          poll.gender =    (byte)parseInt(pieces[1]);
          poll.age =       (byte)parseInt(pieces[2]);
          poll.education = (byte)parseInt(pieces[3]);

          int migstatus=parseInt(pieces[5]);
          int migage=parseInt(pieces[6]);
          int migCode=0;
          //migration-Code:  1:EU / 2: Non-EU / 0: Österreich bzw. unbekannt
          Boolean notAustria=false;
          Boolean notUnknown=false;
          poll.migration=0;
          // Each code column gives 0 for 0 or 100, 1 when listed in EU_List, otherwise 2, and the
          // poll keeps the largest: codes 0, 27 and 100 give 1, and any non-listed code gives 2.
          for (int i=8; i<14; i++) {
            migCode=0;
            notAustria = parseInt(pieces[i])!= 0;
            notUnknown = parseInt(pieces[i])!= 100;

            if (notAustria&&notUnknown) {
              migCode = 2;
              for (int e=0; e < EU_List.length; e++) {
                if (parseInt(pieces[i]) == EU_List[e]) {
                  migCode = 1;
                }
              }
            }
            poll.migration = max(poll.migration, migCode);
          }
          poll.income = (byte)parseInt(pieces[14]);
          polls.add(poll);
        }
        reader.close();
      } 
      catch (IOException e) {
        System.out.println("IO error: " + e);
      }
      println("* "+polls.size()+" polls read ...");
    }

    /**
     * Linear search by id; null when no poll matches.
     */
    private Poll findPoll(int id) {
      int qsize = polls.size();
      for (int i=0;i<qsize;i++) {
        Poll q=(Poll)polls.get(i);
        if (q.id==id) return q;
      }
      return null;
    }

    /**
     * labels.txt lines are id and text separated by a tab. The first line becomes the default
     * label that readPoints, renamePoint and splitPair take from index 0.
     */
    private void readLabels() {
      try {
        BufferedReader reader = createReader("labels.txt");
        String line=null;
        Label label;
        String pieces[];
        while ( (line = reader.readLine()) != null) {
          pieces = split(line, TAB);
          label = new Label();
          label.id=(short)parseInt(pieces[0]);
          label.text=pieces[1];
          labels.add(label);
        }     
        reader.close();
      } 
      catch (IOException e) {
        System.out.println("IO error: " + e);
      }
      println("* "+labels.size()+" labels read ...");
    }

    /**
     * Drops each label whose count is 0 and gives the others their new index as id; i-- and
     * lsize-- make the loop revisit the slot that the next label slid into.
     */
    private void renumberLabels() {
      int lsize = labels.size();
      for (int i=0;i<lsize;i++) {
        Label label=(Label)labels.get(i);
        if(label.count==0){
          labels.remove(i);
          i--;
          lsize--;
        }else{
          label.id=(short)i;
       }
      }
    }

    private void writeLabels() {
      renumberLabels();
      println("writing labels.txt");
      PrintWriter writer = createWriter("data/labels.txt");
      int lsize = labels.size();
      for (int i=0;i<lsize;i++) {
        Label label=(Label)labels.get(i);
        writer.println(label.id + "\t" + label.text);
      }
      writer.flush();
      writer.close();
    }

    /**
     * Tries list index id first, then scans; null when no label has that id.
     */
    private Label findLabel(int id) {
      int lsize = labels.size();
      if (id<lsize) {
        Label label=(Label)labels.get(id);
        if (label.id==id) return label;
      }
      for (int i=0;i<lsize;i++) {
        Label label=(Label)labels.get(i);
        if (label.id==id) return label;
      }
      return null;
    }

    /**
     * Matches by id, not by reference: an existing entry has its count raised by one (the Integer
     * is replaced, hence set), otherwise the label is appended with count 1.
     */
    private void addLabelToPoint(Label label, Point point){
      int lsize = point.labels.size();
      for (int l=0;l<lsize;l++) {
        if(((Label)point.labels.get(l)).id == label.id){
          Integer count=(Integer)point.lcount.get(l);
          count++;
          point.lcount.set(l,count);
          return;
        }
      }
      point.labels.add(label);
      point.lcount.add(1);
    }
    
    /**
     * Zeroes every group counter of every point; filter calls it before counting again.
     */
    private void statisticsReset(){
      int psize = points.size();
      for(int i=0;i<psize;i++){
        Point point=(Point)points.get(i);
        for(int j=0;j<point.gender.length;j++){
              point.gender[j]=0;
        }
        for(int j=0;j<point.migration.length;j++){
              point.migration[j]=0;
        }
        for(int j=0;j<point.income.length;j++){
              point.income[j]=0;
        }
        for(int j=0;j<point.education.length;j++){
              point.education[j]=0;
        }
        for(int j=0;j<point.age.length;j++){
           point.age[j]=0;
        }
      }
    }

    /**
     * Counts only visits with a label id above 0. Age buckets are under 20, under 40, under 60 and
     * the rest, so age 45 goes to 2; education 1 goes to 1, 2 to 4 to 2, 5 to 7 to 3 and anything
     * else to 0. Gender, migration and income codes index their arrays directly.
     */
    private void statisticsOnPoint(Poll poll, Point point, Label label){
      if(label.id>0){
        point.gender[poll.gender]++;
        point.migration[poll.migration]++;
        int i=0;
        if(poll.age<20) i=0;
        else if(poll.age<40) i=1;
        else if(poll.age<60) i=2;
        else i=3;
        point.age[i]++;
        point.income[poll.income]++;
        int e=0;
        if(poll.education==1) e=1;
        else if(poll.education>=2 && poll.education<=4) e=2;
        else if(poll.education>=5 && poll.education<=7) e=3;
        point.education[e]++;
      }
    }
    /**
     * path.txt columns: 0 step number within the route, 1 poll id, 2 route 0 or 1, 3 label id, 4
     * point id. Each line appends the point and label to that route, adds the label to the point
     * and counts the visit in the point statistics.
     */
    private void readPath() {
      int count=0;
      try {
        BufferedReader reader = createReader("path.txt");
        String line=null;
        Poll poll=findPoll(1);
        Point lastp=null;
        Point point=null;
        Pair pair =null;
        Label label;
        String pieces[];
        while ( (line = reader.readLine()) != null) {
          pieces = split(line, TAB);
          // The poll is looked up only when the id changes, so lines grouped by poll avoid a
          // search per line.
          if(poll.id != parseInt(pieces[1]))
            poll = findPoll         (parseInt(pieces[1]));
          
          lastp = point;
          point = findPoint       (parseInt(pieces[4]));
          poll.path[parseInt(pieces[2])].points.add(point);
          
          label =  findLabel       (parseInt(pieces[3]));
          poll.path[parseInt(pieces[2])].labels.add(label);
          addLabelToPoint(label, point);
          statisticsOnPoint(poll, point, label);
          
          // Every step after the first joins this point with the previous line's point, so the
          // steps of one route must follow each other directly in the file.
          if(parseInt(pieces[0])>0){
            pair =  findOrAddPair    (point, lastp);
            poll.path[parseInt(pieces[2])].pairs.add(pair);
            pair.count++;
          }
          count++;
        }
        reader.close();
        
      }
      catch (IOException e) {
        System.out.println("IO error: " + e);
      }
      println("* "+count+" pairs read ...");
      println("* "+pairs.size()+" unique pairs found ...");
    }

    /**
     * Each group adds (product of counts / mean^n) to a power; by the inequality of arithmetic and
     * geometric means that ratio is 1 for equal groups and 0 when any group is empty, so heter
     * runs from 10 to 100. Gender 5 and 5 adds about 1, 9 and 1 adds 0.36^2 = 0.13. The 0.0001
     * keeps an all-zero point at 0 instead of dividing by zero.
     */
    private void calcPointColor(){
      int psize = points.size();
      for(int i=0; i<psize; i++){
         Point point = (Point)points.get(i);
         
         float sum=0;
         float m = (point.gender[1] + point.gender[2] + 0.0001f)/2;
         sum += pow( point.gender[1]*point.gender[2] / (m*m), 2);
         
         m = (point.age[0] + point.age[1] + point.age[2] + point.age[3] + 0.0001f) / 4;
         // Casting the first factor to float makes the whole product float, so four counts
         // multiplied together cannot overflow int.
         sum+= pow( (float)point.age[0]*point.age[1]*point.age[2]*point.age[3] / (m*m*m*m), 1);
         
         m = (point.income[1] + point.income[2] + point.income[3] + point.income[4] + 0.0001f) / 4;
         sum+= pow( (float)point.income[1]*point.income[2]*point.income[3]*point.income[4] / (m*m*m*m), 1);
          
         m = (point.education[1] + point.education[2] + point.education[3] + 0.0001f)/3;
         sum+= pow( (float)point.education[1]*point.education[2]*point.education[3] / (m*m*m), 4.0f/3.0f);
         
         m = (point.migration[0] + point.migration[1] + point.migration[2] + 0.0001f) / 3;
         sum+= pow( (float)point.migration[0]*point.migration[1]*point.migration[2] / (m*m*m), 4.0f/3.0f);
         
         // Runs once from the constructor on the statistics of all polls; filter recounts the
         // statistics later but does not recompute heter.
         point.heter = 10 + 18*sum;
      }
    }

    /**
     * Writes every visit of every route in the column order readPath parses, with the step number
     * taken from the list position.
     */
    private void writePath() {
      println("writing path.txt");
      PrintWriter writer = createWriter("data/path.txt");
      int qsize = polls.size();
      for (int i=0;i<qsize;i++) {
        Poll poll=(Poll)polls.get(i);
        for(int j=0; j<2; j++){
          int lsize = poll.path[j].points.size();
          for (int l=0;l<lsize;l++) {
            Point point=(Point)poll.path[j].points.get(l);
            Label label=(Label)poll.path[j].labels.get(l);
            writer.println(l + "\t" + poll.id + "\t" + j + "\t" + label.id + "\t" + point.id);
          }
        }
      }
      writer.flush();
      writer.close();
    }

    /**
     * Resets all point counts, statistics and pair counts, then lets each poll that passes every
     * bound add its labelled visits and its segments again; a poll that fails any bound gets speed
     * 0 and disappears from the map.
     */
    private void filter(int gender, int age, int age2, int migration, int migration2, int education, int education2, float income, float income2){
      int psize = points.size();
      for(int i=0;i<psize;i++){
         Point point=(Point)points.get(i);
         point.count=0;
      }
      statisticsReset();
      
      int ppsize = pairs.size();
      for(int i=0;i<ppsize;i++){
         Pair pair=(Pair)pairs.get(i);
         pair.count=0;
      }
      
      
      int qsize = polls.size();
      for(int i=0;i<qsize;i++){
        Poll poll=(Poll)polls.get(i);
        // The income range excludes the lower bound and includes the upper one. Age, migration
        // and education include both bounds. For example, minage=20 and maxage=39 keeps ages
        // 20..39. minincome=-1 is used for "all" so that an income of 0 still passes.
        if( (poll.gender==gender || gender==0) && (poll.age>=age && poll.age<=age2) && (poll.migration>=migration && poll.migration<=migration2) && (poll.education>=education && poll.education<=education2) && (poll.income > income && poll.income <= income2)){
          // Older polls move slower: age 30 gives 0.9 map pixels per frame, age 80 gives 0.4.
          poll.speed=1.2f-0.01f*poll.age;
          for(int j=0; j<2; j++){
            int lsize = poll.path[j].points.size();
            for(int l=0;l<lsize;l++){
              Point point=(Point)poll.path[j].points.get(l);
              Label label=(Label)poll.path[j].labels.get(l);
              if(label.id>0)
                point.count++;
              statisticsOnPoint(poll, point, label);
            }
            int k=poll.path[j].pairs.size();
            for(int l=0;l<k;l++){
              Pair pair=(Pair)poll.path[j].pairs.get(l);
              pair.count++;
            }
          }
        }else{
          poll.speed=0;
        }
      }
    }
    
     
   
    
    /**
     * Two-step merge: the first call with a selection parks it in temp; the second call with a
     * different selection folds that second point into the parked one. Calling without a selection
     * cancels.
     */
    public void mergePoints(){
      if(selected!=null){
        if(mode==2){
          if(temp!=null && temp!=selected){
            replacePoint(selected, temp);
          }
          selected=null;
          temp=null;
          mode=0;
        }else{
          temp=selected;
          selected=null;
          mode=2;
        }
      }else{
        temp=null;
        mode=0;
      }
    }
    
    /**
     * Redirects every route visit and every pair end from a to b, adds each moved visit's label to
     * b and finally removes a from the point list.
     */
    public void replacePoint(Point a, Point b){
       int qsize = polls.size();
       for(int i=0; i<qsize; i++){
          Poll poll=(Poll)polls.get(i);
          for(int j=0; j<2; j++){
            int lsize = poll.path[j].points.size();
            for (int l=0;l<lsize;l++) {
              Point point=(Point)poll.path[j].points.get(l);
              if(point==a){
                poll.path[j].points.set(l,b);
                println("Poll " + poll.id + " : replacing Point " + a.id + " with "+ b.id);
                addLabelToPoint((Label)poll.path[j].labels.get(l), b);
              }
            }
          }
       }
       
       int psize = pairs.size();
       for(int i=0; i<psize; i++){
         Pair pair=(Pair)pairs.get(i);
         if(pair.a==a){
           pair.a=b;
           println("Pair " + i + " : replacing Point " + a.id + " with "+ b.id);
         }
         if(pair.b==a){
           pair.b=b;
           println("Pair " + i + " : replacing Point " + a.id + " with "+ b.id);
         }
       }
       
       int i=points.indexOf(a);
       points.remove(i);
    }
    /**
     * Returns the label whose text equals name, comparing nulls too; otherwise appends a new label
     * whose id is the current list size.
     */
    public Label findOrAddLabel(String name){
       int k=labels.size();
       for(int i=0; i<k; i++){
         Label label=(Label)labels.get(i);
         if(label.text==null ? name==null : label.text.equals(name))
           return label;
       }
       Label label=new Label();
       label.id=(short)k;
       label.text=name;
       labels.add(label);
       return label;
    }
    
    /**
     * Does nothing without a selected point.
     */
    public void renamePoint(String name){
      if(selected!=null)
        renamePoint(selected, name);
    }
    
    /**
     * Resets the point's labels to the default label alone, keeping its visit count, then relabels
     * each visit of the point that carries another non-default label and counts the visits onto
     * the target label. Visits with the default label keep it.
     */
    private void renamePoint(Point a, String name){
      Label label0=(Label)labels.get(0); // default label
      Integer i=0;
      //check if point has label0
      int k=a.labels.indexOf(label0);
      if(k>-1)
         i=(Integer)a.lcount.get(k);
      a.labels.clear();
      a.lcount.clear();
      a.labels.add(label0);
      a.lcount.add(i);
      
      // From here label0 holds the target label, not the default one.
      label0=findOrAddLabel(name); // new label
      
      
       int qsize = polls.size();
       for(int i2=0; i2<qsize; i2++){
          Poll poll=(Poll)polls.get(i2);
          for(int j=0; j<2; j++){
            int lsize = poll.path[j].points.size();
            for (int l=0;l<lsize;l++) {
              Point point=(Point)poll.path[j].points.get(l);
              if(point==a){
                Label label=(Label)poll.path[j].labels.get(l);
                // Visits that already have the default label or the target label are left as they
                // are. The target label is counted back onto the point, whose labels were cleared.
                if(label.id!=0 && label.id!=label0.id){
                  label.count--;
                  label0.count++;
                  poll.path[j].labels.set(l,label0);
                  addLabelToPoint(label0, a);
                  println("Poll " + poll.id + " : replacing Label " + label.id + " with "+ label0.id);
                }
                else if(label.id!=0) addLabelToPoint(label0, a);
              }
            }
          }
       }
    }
    
    /**
     * Creates one new point per label of the selected point, each 3 map pixels further right,
     * moves every visit to the new point that matches its label, rebuilds the pairs next to each
     * moved visit, then removes the old point and clears the selection.
     */
    private void splitPoint(){
      Point a = selected;
      int psize = points.size();
      // create a new point for each label
      int lsize = a.labels.size(); 
      for (int l=0;l<lsize;l++) {
        Point p = new Point();
        p.id=points.size();
        p.x=a.x+3*l;
        p.y=a.y;
        p.labels=new ArrayList();
        p.lcount=new ArrayList();
        Label label=(Label)a.labels.get(l);
        p.labels.add(label);
        Integer c=(Integer)a.lcount.get(l);
        p.lcount.add(c);
        p.count=(short)parseInt(c);
        points.add(p);
      }
      int qsize = polls.size();
      for(int l=0; l<qsize; l++){
        Poll poll=(Poll)polls.get(l);
        for(int j=0; j<2; j++){
          int ssize = poll.path[j].points.size();
          for (int c=0;c<ssize;c++) {
            Point point=(Point)poll.path[j].points.get(c);
            if(point==a){
              Label label=(Label)poll.path[j].labels.get(c);
              // New points were appended in label order after the old list end psize, so the
              // visit's label position gives the index of its new point.
              int i=psize + a.labels.indexOf(label);
              poll.path[j].points.set(c,points.get(i));
              if(c>0){
                Pair pair=findOrAddPair((Point)poll.path[j].points.get(c-1), (Point)poll.path[j].points.get(c));
                poll.path[j].pairs.set(c-1, pair);
              }
              if(c<ssize-1){
                Pair pair=findOrAddPair((Point)poll.path[j].points.get(c), (Point)poll.path[j].points.get(c+1));
                poll.path[j].pairs.set(c,pair);
              }
            }
          }
        }
      }
      int i=points.indexOf(selected);
      points.remove(i);
      selected=null;     
    }

    /**
     * Replaces the pair with two pairs that meet at point a, each inheriting the old pair's count,
     * both in every route that uses it and in the global pair list; each route also gets a
     * inserted with the default label.
     */
    public void splitPair(Pair pair, Point a){
      Pair p1=findOrAddPair(pair.a, a);
      Pair p2=findOrAddPair(pair.b, a);
      
      p1.count+=pair.count;
      p2.count+=pair.count;
      
      Label label0=(Label)labels.get(0); // default label
       int qsize = polls.size();
       for(int i=0; i<qsize; i++){
          Poll poll=(Poll)polls.get(i);
          for(int j=0; j<2; j++){
            int lsize = poll.path[j].pairs.size();
            for (int l=0;l<lsize;l++) {
              Pair pa=(Pair)poll.path[j].pairs.get(l);
              if(pa==pair){
                poll.path[j].points.add(l, a);
                poll.path[j].labels.add(l, label0);
                println("Poll " + poll.id + " : inserting Point " + a.id + " at "+ l);
                poll.path[j].pairs.set(l,p1);
                poll.path[j].pairs.add(l,p2);
              }
            }
          }
       }
      
      int psize = pairs.size();
      for(int i=0; i<psize; i++){
         Pair pa=(Pair)pairs.get(i);
         if(pa==pair){
           println("Pair " + i + " : inserting Point " + a.id);
           pairs.set(i,p1);
           pairs.add(i,p2);
         }
       }
       
       
    }
    /**
     * Does nothing without a selection; the mark is saved by writePoints.
     */
    public void markPoint(int m){
      if(selected!=null){
        selected.mark=(short) m;
      }
    }
  }

  /**
   * Starts the sketch full screen on a grey backdrop without the stop button.
   */
  static public void main(String args[]) {
    PApplet.main(new String[] { "--present", "--bgcolor=#666666", "--hide-stop", "imap_interface_v3" });
  }
}
