/*
 * Draws every row of the project list with this single Label, resetting its text and icon from the
 * ProjectEntry for each row it draws. The icon shows the entry's state.
 */
package com.calmetor.timetrack.mainscreen;

import com.calmetor.timetrack.datamodel.ProjectEntry;
import com.calmetor.timetrack.midlet.ImageContainer;
import com.sun.lwuit.Component;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.list.ListCellRenderer;

public class ProjectListRenderer extends Label implements ListCellRenderer 
{
   /**
    * A value that is not a ProjectEntry throws ClassCastException.
    */
   public Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected) 
   {
      ProjectEntry projectEntry = (ProjectEntry)value;
      setText(projectEntry.toString());
      
      // The started state is checked first, so an entry that reports both started and stopped
      // shows the started icon.
      if (projectEntry.isStarted())
      {
         setIcon(ImageContainer.getImgProjectItemStarted());
      }
      else if (projectEntry.isStopped())
      {
         setIcon(ImageContainer.getImgProjectItemStopped());
      }
      else
      {
         setIcon(ImageContainer.getImgProjectItemUnknown());
      }
       
      return this;
   }
   
   public Component getListFocusComponent(List list) 
   {
      // The focus highlight is a new empty label each time, with a background alpha of 150 out of
      // 255.
      Label selection = new Label("");
      selection.getStyle().setBgTransparency(150);
      return selection;
   }
}
