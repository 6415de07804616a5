/*
 * Saves and loads the whole drawing record with Java object serialization, picking the file
 * through a dialog. Loading switches the draw panel, Main and the view to the new record together,
 * then repaints.
 */
package board;

import java.awt.FileDialog;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Serializer 
	{
        public static void load ()
            {
            String filename= 
                Main.file_dialog ("load obj", FileDialog.LOAD, ".\\", "*.obj");
            // A cancelled dialog or a failed read leaves the current record in place.
            if (filename==null) return;        
            Record record= (Record)Serializer.load (filename);
            if (record==null) return;
            // All three holders are switched to the same record before repainting.
            Main.drawPanel.record= record;
            Main.record= record;
            Main.view.record= record;

            Main.drawPanel.repaint_all ();
            Main.canvas.repaint ();
            }//load() 
  
	public static Object load (String filename)
		{
  		// Any failure, including a class mismatch, prints the error and returns null;
  		// try-with-resources closes the stream.
  		try (FileInputStream istream = new FileInputStream (filename))
  			{
                	ObjectInputStream input = new ObjectInputStream (istream);
                	Object object= input.readObject();
                	istream.close();
                	return object;
        		}
  		catch (Exception e)
        		{
            		System.out.print ("Error: " + e);
            		return null;
        		}//catch
		}//load()
            
        public static void save ()
            {
            String filename= 
                Main.file_dialog ("save obj", FileDialog.SAVE, ".\\", "*.obj");
            if (filename==null) return;        
            // Writes the record held by the draw panel.
            Serializer.save (filename, Main.drawPanel.record);
            }//save() 
            	
        public static void save (String filename, Object object)
            { 
            try (FileOutputStream ostream = new FileOutputStream (filename))
                    {
                    ObjectOutputStream output = new ObjectOutputStream (ostream);

                    output.writeObject(object);

                    output.flush();
                    ostream.close();
                    }
                catch (Exception e)
                    {
                    // Unlike load failures, save failures are also shown to the user in a dialog.
                    System.out.print ("Error: " + e);
                    new MessageDialog (Main.parentFrame, "Error: " + e);
                    }//catch
        }//save()
	
	} // class Serializer
