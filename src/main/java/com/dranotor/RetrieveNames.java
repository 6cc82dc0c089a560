/*
 * Shows the names passed in the launching intent under FlowManager.ADDRESS_NAME_LIST as a
 * filterable list and returns the tapped name to the caller as the activity result under
 * FlowManager.ADDRESS_NAME_DATA; a failure while building the list shows the exception message in
 * a toast and finishes with RESULT_CANCELED.
 */
package com.dranotor;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * Class to select from names list
 */
public class RetrieveNames extends ListActivity
{

  /**
   * @see android.app.ListActivity#onCreate(android.os.Bundle)
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    try 
    { 
      // An intent with no extras makes getExtras() return null, so the NullPointerException here
      // ends in the catch block below.
      List<String> addressList = (List<String>)getIntent().getExtras().get(FlowManager.ADDRESS_NAME_LIST); 
    
      setListAdapter(new ArrayAdapter<String>(this, R.layout.name_item, addressList));
      
      final ListView lv = getListView();
      lv.setTextFilterEnabled(true);
    
      lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
      {
        public void onItemClick(AdapterView<?> parent, final View view,
            int position, long id) 
        {
          Intent i = new Intent();
          // An ArrayAdapter built with only a layout id requires that layout to be a TextView, so
          // each clicked row is one and its text is the chosen name.
          i.putExtra(FlowManager.ADDRESS_NAME_DATA, ((TextView) view).getText());
          setResult(RESULT_OK, i);
          finish();
        }
      });
    } 
    catch (Exception ex) 
    {
      Toast toast = Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG);
      toast.show();
      setResult(RESULT_CANCELED);
      finish();
    }
  }
}
