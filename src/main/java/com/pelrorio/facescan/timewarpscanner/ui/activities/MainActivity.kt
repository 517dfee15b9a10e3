package com.pelrorio.facescan.timewarpscanner.ui.activities

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.fragment.NavHostFragment
import callbacks.BackPressCallback
import callbacks.DestinationChangeListener
import com.pelrorio.facescan.timewarpscanner.R
import databinding.ActivityMainBinding
import java.lang.ref.WeakReference
import listeners.FragmentClickListener
import x1.j_2
import x1.k_2
import x1.m_2

class MainActivity : d.d_2() {
    val self = this

    /**
     * Lazy so layoutInflater is not touched before the activity is set up; first use is in
     * onCreate.
     */
    val binding by lazy { ActivityMainBinding.inflate(layoutInflater) }

    lateinit var appBarConfiguration: a2.b_2
    lateinit var navController: m_2
    var startDestinationId = R.id.fragmentSplash


    companion object {
        /**
         * Used as a menu group ID; items added without a group belong to group 0.
         */
        const val ZERO_INDEX = 0
    }

    /**
     * At top-level destinations the openable is opened; otherwise Up is attempted, then the
     * fallback.
     */
    override fun D(): Boolean {
        val controller = navController
        val configuration = appBarConfiguration
        val openable = configuration.b
        val currentDestination = controller.g()
        val topLevelDestinations = configuration.a
        val handled = if (openable != null && currentDestination != null &&
            i5.a_2.y(currentDestination, topLevelDestinations)
        ) {
            openable.a()
            true
        } else {
            val navigatedUp = if (controller.h() == 1) {
                val extras = controller.b?.intent?.extras
                // A deep link ID array in the extras marks an explicit deep link; without it the
                // parent walk below runs.
                if (extras?.getIntArray("android-support-nav:controller:deepLinkIds") == null) {
                    // Relaunch the task with the first parent graph that does not start at the current destination
                    val current = controller.g()!!
                    var destinationId = current.s
                    var parent = current.m
                    var relaunched = false
                    // If every parent matches the ID just left, the loop ends with relaunched
                    // false.
                    while (parent != null) {
                        if (parent.w != destinationId) {
                            val args = Bundle()
                            val activity = controller.b
                            // The intent is attached only when it carries a data URI, so its
                            // matched arguments can be merged in.
                            if (activity != null && activity.intent != null && controller.b!!.intent.data != null) {
                                args.putParcelable(
                                    "android-support-nav:controller:deepLinkIntent",
                                    controller.b!!.intent
                                )
                                val graph = controller.c!!
                                val deepLinkIntent = controller.b!!.intent
                                val deepLinkMatch = graph.l(k_2(deepLinkIntent))
                                if (deepLinkMatch != null) {
                                    args.putAll(deepLinkMatch.l.g(deepLinkMatch.m))
                                }
                            }
                            val taskStackBuilder = j_2(controller)
                            val parentId = parent.s
                            taskStackBuilder.d.clear()
                            taskStackBuilder.d.add(j_2.a_2(parentId, null))
                            if (taskStackBuilder.c != null) {
                                taskStackBuilder.c()
                            }
                            taskStackBuilder.b.putExtra("android-support-nav:controller:deepLinkExtras", args)
                            taskStackBuilder.a().g()
                            // Finishing after the new task starts keeps this activity from staying
                            // behind it.
                            controller.b?.finish()
                            relaunched = true
                            break
                        }
                        destinationId = parent.s
                        parent = parent.m
                    }
                    relaunched
                } else if (controller.f) {
                    // Relaunch the explicit deep link stack without its last destination
                    val intent = controller.b!!.intent
                    val deepLinkExtras = intent.extras!!
                    val deepLinkIds = deepLinkExtras.getIntArray("android-support-nav:controller:deepLinkIds")!!
                        .toMutableList()
                    val deepLinkArgs = deepLinkExtras.getParcelableArrayList<Bundle>(
                        "android-support-nav:controller:deepLinkArgs"
                    )
                    // The last ID is the current leaf; the remaining IDs form the stack to
                    // relaunch, and none left means Up is not handled here.
                    var leafDestinationId = deepLinkIds.removeLast()
                    deepLinkArgs?.removeLast()
                    if (deepLinkIds.isEmpty()) {
                        false
                    } else {
                        val leafDestination = NavController.e(controller.i(), leafDestinationId)
                        // A NavGraph leaf is resolved to another ID before comparing with the
                        // current destination.
                        if (leafDestination is NavGraph) {
                            leafDestinationId = NavGraph.Companion.a(leafDestination).s
                        }
                        // Relaunches only while the current destination still matches the leaf;
                        // any other destination gives false.
                        if (controller.g()?.s == leafDestinationId) {
                            val taskStackBuilder = j_2(controller)
                            val args = i5.a_2.g(Pair("android-support-nav:controller:deepLinkIntent", intent))
                            val extraArgs = deepLinkExtras.getBundle("android-support-nav:controller:deepLinkExtras")
                            if (extraArgs != null) {
                                args.putAll(extraArgs)
                            }
                            taskStackBuilder.b.putExtra("android-support-nav:controller:deepLinkExtras", args)
                            // Each ID is paired with the argument bundle at the same index; a null
                            // list means no per-destination arguments.
                            deepLinkIds.forEachIndexed { index, id ->
                                taskStackBuilder.d.add(j_2.a_2(id, deepLinkArgs?.get(index)))
                                if (taskStackBuilder.c != null) {
                                    taskStackBuilder.c()
                                }
                            }
                            taskStackBuilder.a().g()
                            controller.b?.finish()
                            true
                        } else {
                            false
                        }
                    }
                } else {
                    false
                }
            } else {
                controller.n()
            }
            // A null c counts as not handled.
            if (!navigatedUp) {
                configuration.c?.b() ?: false
            } else {
                true
            }
        }
        // The superclass runs only when nothing above handled Up.
        return handled || super.D()
    }
    fun showExitDialogIfHome() {
        val currentId = navController.g()?.s
        // The exit dialog opens only from home; other destinations do nothing here.
        if (currentId == R.id.fragmentHome) {
            navController.l(R.id.dialogExit, null, null)
        }
    }
    /**
     * Bottom nav and home button are re-shown on every back press, after the handler runs.
     */
    override fun onBackPressed() {
        BackPressHandler.handleBackPress()
        binding.bottomNav.isVisible = true
        binding.btnHome.isVisible = true

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbarMain)

        binding.btnHome.setOnClickListener(FragmentClickListener(1, this))



        // Setup Navigation
        val host = z().D(binding.navHostFragmentContainer.id) as NavHostFragment
        // error() throws if the host has not produced a controller yet.
        navController = host.j0 ?: error("NavController is not available before onCreate()")

        val topLevelDestinations = setOf(
            R.id.fragmentHome,
            R.id.fragmentTrending,
            R.id.fragmentCollection
        )

        appBarConfiguration = a2.b_2(HashSet(topLevelDestinations), null) { false }

        navController.b(a2.a_2(this, appBarConfiguration))
        binding.bottomNav.apply {
            setOnItemSelectedListener(androidx.camera.lifecycle.b_2(11, navController))

            navController.b(a2.c(WeakReference(this), navController))
        }

        // Make the bottom nav items non-checkable and clear the Trending check
        binding.bottomNav.menu.setGroupCheckable(ZERO_INDEX, false, true)
        binding.bottomNav.menu.findItem(R.id.fragmentTrending).isChecked = false

        // Bottom Nav interaction
        binding.bottomNav.setOnItemSelectedListener(androidx.camera.camera2.internal.c(24, this))


        // Back presses on the home destination open the exit dialog through this handler.
        BackPressHandler.register(this) { showExitDialogIfHome() }
        navController.b(DestinationChangeListener(this))
        self.n.a(BackPressCallback(this), this)


    }






}
