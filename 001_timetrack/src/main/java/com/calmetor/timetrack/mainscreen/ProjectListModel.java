/*
 * Project list model for the main screen: every method only calls the DefaultListModel method of
 * the same name, so it behaves exactly like DefaultListModel. The view builds it from the Vector
 * of ProjectEntry objects it wants to show.
 */
package com.calmetor.timetrack.mainscreen;

import com.sun.lwuit.events.DataChangedListener;
import com.sun.lwuit.events.SelectionListener;
import com.sun.lwuit.list.DefaultListModel;

import java.util.Vector;

public class ProjectListModel extends DefaultListModel
{
   public ProjectListModel()
   {
      super();
   }
   
   /**
    * Each item must be a ProjectEntry, because ProjectListRenderer casts every value to that type
    * when it draws a row.
    */
   public ProjectListModel(Vector items)
   {
      super(items);
   }
   
   public void addDataChangedListener(DataChangedListener dataChangedListener)
   {
      super.addDataChangedListener(dataChangedListener);
   }
   
   /**
    * Added items take part in the same ProjectEntry cast when the row is drawn.
    */
   public void addItem(Object item)
   {
      super.addItem(item);
   }
   
   public void addSelectionListener(SelectionListener selectionListener)
   {
      super.addSelectionListener(selectionListener);
   }
   
   public Object getItemAt(int index)
   {
      return super.getItemAt(index);
   }
   
   public int getSelectedIndex()
   {
      return super.getSelectedIndex();
   }
   
   public int getSize()
   {
      return super.getSize();
   }
   
   public void removeDataChangedListener(DataChangedListener dataChangedListener)
   {
      super.removeDataChangedListener(dataChangedListener);
   }
   
   public void removeItem(int index)
   {
      super.removeItem(index);
   }
   
   public void removeSelectionListener(SelectionListener selectionListener)
   {
      super.removeSelectionListener(selectionListener);
   }
   
   public void setSelectedIndex(int index)
   {
      super.setSelectedIndex(index);
   }
}
