/*
 * Shows a vertical list loaded from the address in a StartOption taken from the launching intent,
 * with the option's title in the toolbar. The up button closes the screen.
 */
package tech.oblalix.zscj.list

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem

import tech.oblalix.zscj.R
import tech.oblalix.zscj.list.adapter.ListAdapter
import tech.oblalix.zscj.shared.model.StartOption

class ListActivity : AppCompatActivity() {

  private lateinit var option: StartOption

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    return super.onCreateOptionsMenu(menu)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_list)
    // Throws if the "option" extra is missing or is not a StartOption.
    option = intent.getSerializableExtra("option") as StartOption
    val recyclerView: RecyclerView = findViewById(R.id.activity_list_item_recycler_view)
    recyclerView.layoutManager = LinearLayoutManager(this)
    // The option must carry a url, or the !! throws before the list is set up.
    recyclerView.adapter = ListAdapter(this, option.url!!)
    initToolBar()
  }

  private fun initToolBar() {
    setSupportActionBar(findViewById(R.id.toolbar))
    supportActionBar!!.apply {
      setDisplayHomeAsUpEnabled(true)
      title = option.title
    }
  }


  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // Finishing returns to whichever screen is below in the back stack, not to a declared
      // parent.
      android.R.id.home -> finish()
      else -> return super.onOptionsItemSelected(item)
    }
    return true
  }

}
