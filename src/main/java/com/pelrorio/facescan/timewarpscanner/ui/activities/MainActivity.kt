/*
 * Hosts the navigation graph and links the toolbar and bottom navigation to its NavController.
 * onCreate sets the lateinit controller and app bar configuration, so every other method depends
 * on it having run first. Up navigation pops the back stack when it can; otherwise it rebuilds a
 * task stack through a deep link and finishes this activity. Back presses go to BackPressHandler,
 * which is registered with showExitDialogIfHome.
 */
package com.pelrorio.facescan.timewarpscanner.ui.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.navigation.NavController
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import callbacks.BackPressCallback
import callbacks.DestinationChangeListener
import com.pelrorio.facescan.timewarpscanner.R
import databinding.ActivityMainBinding
import listeners.FragmentClickListener

class MainActivity : AppCompatActivity() {
    /**
     * The first access inflates the layout; onCreate passes that same instance to setContentView,
     * so later uses refer to the views on screen.
     */
    val binding by lazy { ActivityMainBinding.inflate(layoutInflater) }

    /**
     * Assigned only in onCreate; reading either field earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appBarConfiguration: AppBarConfiguration
    lateinit var navController: NavController
    var startDestinationId = R.id.fragmentSplash


    companion object {
        /**
         * Passed as the menu group id to setGroupCheckable in onCreate.
         */
        const val ZERO_INDEX = 0
    }

    override fun onSupportNavigateUp(): Boolean {
        val controller = navController
        val configuration = appBarConfiguration
        val openable = configuration.openableLayout
        val currentDestination = controller.currentDestination
        val topLevelDestinations = configuration.topLevelDestinations
        // The drawer branch runs only when an openable layout is set. The configuration built in
        // onCreate passes null for it, so with that configuration this branch is skipped.
        val handled = if (openable != null && currentDestination != null &&
            currentDestination.hierarchy.any { it.id in topLevelDestinations }
        ) {
            openable.open()
            true
        } else {
            // With no previous entry, the current destination is the root of this task's stack, so
            // going up means relaunching the activity stack rather than popping.
            val navigatedUp = if (controller.previousBackStackEntry == null) {
                val extras = intent?.extras
                // A missing deep link id array means the activity was not opened through an
                // explicit deep link.
                if (extras?.getIntArray("android-support-nav:controller:deepLinkIds") == null) {
                    // Relaunch the task with the first parent graph that does not start at the current destination
                    val current = controller.currentDestination!!
                    var destinationId = current.id
                    var parent = current.parent
                    var relaunched = false
                    // Climbs the parents until one does not start at the child just left. For
                    // example, if current C is the start of graph G, and G is not the start of
                    // root R, the loop moves to G and then relaunches at R.
                    while (parent != null) {
                        if (parent.startDestinationId != destinationId) {
                            val args = Bundle()
                            // The original intent and any arguments from a matching deep link are
                            // forwarded, so the relaunched destination still receives them.
                            if (intent != null && intent.data != null) {
                                args.putParcelable(
                                    "android-support-nav:controller:deepLinkIntent",
                                    intent
                                )
                                val graph = controller.graph
                                val deepLinkIntent = intent
                                val deepLinkMatch = graph.matchDeepLink(NavDeepLinkRequest(deepLinkIntent))
                                if (deepLinkMatch != null) {
                                    args.putAll(deepLinkMatch.destination.addInDefaultArgs(deepLinkMatch.matchingArgs))
                                }
                            }
                            val taskStackBuilder = controller.createDeepLink()
                            val parentId = parent.id
                            taskStackBuilder.setDestination(parentId, null)
                            taskStackBuilder.setArguments(args)
                            taskStackBuilder.createTaskStackBuilder().startActivities()
                            // Finishing stops this instance from staying under the newly started
                            // stack.
                            finish()
                            relaunched = true
                            break
                        }
                        destinationId = parent.id
                        parent = parent.parent
                    }
                    // False when the root graph was reached without a relaunch, which sends
                    // control to the fallback listener.
                    relaunched
                } else {
                    // Relaunch the explicit deep link stack without its last destination
                    val deepLinkExtras = intent.extras!!
                    val deepLinkIds = deepLinkExtras.getIntArray("android-support-nav:controller:deepLinkIds")!!
                        .toMutableList()
                    val deepLinkArgs = deepLinkExtras.getParcelableArrayList<Bundle>(
                        "android-support-nav:controller:deepLinkArgs"
                    )
                    // For ids [home, detail], this removes detail and leaves [home]; for a single
                    // id the list becomes empty and up is not handled.
                    var leafDestinationId = deepLinkIds.removeLast()
                    // The last argument bundle is removed as well, so the args stay matched by
                    // index to deepLinkIds.
                    deepLinkArgs?.removeLast()
                    if (deepLinkIds.isEmpty()) {
                        false
                    } else {
                        val leafDestination = controller.graph.findNode(leafDestinationId)
                        // A nested graph is compared through its start destination, because that
                        // is where the controller actually sits.
                        if (leafDestination is NavGraph) {
                            leafDestinationId = leafDestination.findStartDestination().id
                        }
                        // The stack is rebuilt only if the user is still on the deep-linked leaf.
                        if (controller.currentDestination?.id == leafDestinationId) {
                            val taskStackBuilder = controller.createDeepLink()
                            val args = bundleOf(Pair("android-support-nav:controller:deepLinkIntent", intent))
                            val extraArgs = deepLinkExtras.getBundle("android-support-nav:controller:deepLinkExtras")
                            if (extraArgs != null) {
                                args.putAll(extraArgs)
                            }
                            taskStackBuilder.setArguments(args)
                            // Adds the remaining destinations back in their original order, each
                            // with the argument bundle at the same index.
                            deepLinkIds.forEachIndexed { index, id ->
                                taskStackBuilder.addDestination(id, deepLinkArgs?.get(index))
                            }
                            taskStackBuilder.createTaskStackBuilder().startActivities()
                            finish()
                            true
                        } else {
                            false
                        }
                    }
                }
            } else {
                // Returns whether an entry was actually popped.
                controller.popBackStack()
            }
            // A null fallback listener counts as not handled.
            if (!navigatedUp) {
                // The fallback built in onCreate always returns false, so an unhandled up then
                // reaches super.onSupportNavigateUp.
                configuration.fallbackOnNavigateUpListener?.onNavigateUp() ?: false
            } else {
                true
            }
        }
        return handled || super.onSupportNavigateUp()
    }
    /**
     * Acts only on the home destination; on any other screen a back press opens no exit dialog.
     */
    fun showExitDialogIfHome() {
        val currentId = navController.currentDestination?.id
        if (currentId == R.id.fragmentHome) {
            navController.navigate(R.id.dialogExit, null, null)
        }
    }
    override fun onBackPressed() {
        BackPressHandler.handleBackPress()
        // Shows both controls again after every back press, whatever the handler did.
        binding.bottomNav.isVisible = true
        binding.btnHome.isVisible = true

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbarMain)

        binding.btnHome.setOnClickListener(FragmentClickListener(1, this))



        // Setup Navigation
        val host = supportFragmentManager.findFragmentById(binding.navHostFragmentContainer.id) as NavHostFragment
        // The cast throws if the container does not hold a NavHostFragment.
        navController = host.navController ?: error("NavController is not available before onCreate()")

        val topLevelDestinations = setOf(
            R.id.fragmentHome,
            R.id.fragmentTrending,
            R.id.fragmentCollection
        )

        // The top-level destinations show no up arrow; there is no openable layout, and the
        // fallback never handles up.
        appBarConfiguration = AppBarConfiguration(HashSet(topLevelDestinations), null) { false }

        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration)
        binding.bottomNav.apply {
            setOnItemSelectedListener { NavigationUI.onNavDestinationSelected(it, navController) }

            // setupWithNavController installs its own item-selected listener, which replaces the
            // one set just above.
            NavigationUI.setupWithNavController(this, navController)
        }

        // Make the bottom nav items non-checkable and clear the Trending check
        binding.bottomNav.menu.setGroupCheckable(ZERO_INDEX, false, true)
        binding.bottomNav.menu.findItem(R.id.fragmentTrending).isChecked = false

        // Bottom Nav interaction
        binding.bottomNav.setOnItemSelectedListener { item -> if (navController.currentDestination?.id != item.itemId) navController.navigate(item.itemId); false }


        // Registers the exit-dialog check as the action run by BackPressHandler.handleBackPress.
        BackPressHandler.register(this) { showExitDialogIfHome() }
        navController.addOnDestinationChangedListener(DestinationChangeListener(this))
        // The callback is tied to this activity's lifecycle and is removed when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this, BackPressCallback(this))


    }






}
