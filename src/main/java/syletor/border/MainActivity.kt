/*
 * Compose screens for the app, driven by AppViewModel. BorderApp keeps the navigation state in
 * remember: the current tab, the full-screen variables list and the exit dialog. It hands the view
 * model to the editor and settings screens. The editor forwards picked images, per-photo text,
 * swipes, thumbnail taps and the process request to the view model, and shows whatever preview,
 * progress and message it exposes. Settings edits local drafts of the default texts and saves them
 * on request, while font choices go to the view model at once. The defaults preview fills tokens
 * with Template sample values.
 */
package syletor.border

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import syletor.border.ui.theme.BorderM8Theme
import android.app.Activity
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

/**
 * Entry activity; its only job is to install the Compose content inside the app theme.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // BorderApp sits inside BorderM8Theme, so every MaterialTheme color read below comes from
        // that theme.
        setContent { BorderM8Theme { BorderApp() } }
    }
}

/**
 * Compose UI shell — bottom nav (Editor / Settings) plus a Settings sub-segmented
 * control (Default Texts / Fonts).
 *
 * Editor renders `vm.preview` (a bitmap from AppViewModel) via
 * `androidx.compose.foundation.Image`, with swipe-left/right gestures for preview
 * navigation. Settings Default Texts shows a live sample render of the user's
 * defaults below the text fields.
 */

@Composable
fun BorderApp(vm: AppViewModel = viewModel()) {
  // Used only by the Exit button; the as? cast makes Exit do nothing if the composition context is
  // not an Activity.
  val context = LocalContext.current
  // Plain remember keeps these flags across recompositions but not across activity recreation, so
  // a rotation returns to the Editor tab with every overlay closed.
  var tab by remember { mutableStateOf(Tab.Editor) }
  var showVariables by remember { mutableStateOf(false) }
  var showExitConfirm by remember { mutableStateOf(false) }

  // The early return swaps the whole Scaffold, bottom bar included, for the variables list. The
  // exit BackHandler below is not composed then, so Back only closes the list.
  if (showVariables) {
    BackHandler { showVariables = false }
    VariablesScreen(onBack = { showVariables = false })
    return
  }

  // While the main screens are shown, Back never leaves directly; it only raises the confirmation
  // dialog.
  BackHandler { showExitConfirm = true }

  // The dialog is composed on top of the Scaffold, which stays in place underneath it.
  if (showExitConfirm) {
    AlertDialog(
      onDismissRequest = { showExitConfirm = false },
      title = { Text("Exit app?") },
      text = { Text("Do you want to close Border M8?") },
      confirmButton = {
        TextButton(
          onClick = {
            showExitConfirm = false
            (context as? Activity)?.finish()
          },
        ) { Text("Exit") }
      },
      dismissButton = {
        TextButton(onClick = { showExitConfirm = false }) { Text("Cancel") }
      },
    )
  }

  // The inner padding passed to the content reserves room for the bottom navigation bar.
  Scaffold(
    bottomBar = {
      NavigationBar {
        NavigationBarItem(
          selected = tab == Tab.Editor,
          onClick = { tab = Tab.Editor },
          icon = { Icon(Icons.Filled.Edit, contentDescription = null) },
          label = { Text("Editor") },
        )
        NavigationBarItem(
          selected = tab == Tab.Settings,
          onClick = { tab = Tab.Settings },
          icon = { Icon(Icons.Filled.Settings, contentDescription = null) },
          label = { Text("Settings") },
        )
      }
    },
  ) { inner ->
    Box(Modifier.padding(inner)) {
      // Switching tabs removes the other screen from composition, so its remembered state is lost.
      // For example, the Settings section goes back to Default Texts and unsaved drafts are
      // discarded.
      when (tab) {
        // Both tabs open the same full-screen variables list through the showVariables flag in
        // BorderApp.
        Tab.Editor -> EditorScreen(vm, onOpenVariables = { showVariables = true })
        Tab.Settings -> SettingsScreen(vm, onOpenVariables = { showVariables = true })
      }
    }
  }
}

@Composable
fun EditorScreen(vm: AppViewModel, onOpenVariables: () -> Unit) {
  val context = LocalContext.current
  // PickMultipleVisualMedia returns an empty list when the user cancels, so only a non-empty
  // selection reaches vm.loadUris.
  val picker = rememberLauncherForActivityResult(
    ActivityResultContracts.PickMultipleVisualMedia(),
  ) { uris -> if (uris.isNotEmpty()) vm.loadUris(uris) }

  Column(
    modifier = Modifier
      .fillMaxSize()
      .verticalScroll(rememberScrollState())
      .padding(20.dp),
  ) {
    Text("Border M8", fontWeight = FontWeight.Bold, fontSize = 26.sp)
    Spacer(Modifier.height(16.dp))

    OutlinedButton(
      onClick = {
        picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
      },
      modifier = Modifier.fillMaxWidth(),
    ) {
      // The label switches to the picked count once vm.uris holds at least one entry.
      Text(if (vm.uris.isEmpty()) "Pick photos" else "Picked ${vm.uris.size} — add more")
    }

    // The per-photo fields, preview and thumbnails appear only when at least one photo is loaded.
    if (vm.uris.isNotEmpty()) {
      Spacer(Modifier.height(16.dp))

      // vm.selected is zero-based, so the first photo is shown as 1/N.
      Text(
        "Text for photo ${vm.selected + 1}/${vm.uris.size} • blank = use default",
        fontSize = 12.sp,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
      )
      Spacer(Modifier.height(8.dp))
      // getOrElse shows an empty field when vm.titles has no entry at the selected index. Edits go
      // to vm.setTitle, and the field shows only what the view model then holds.
      OutlinedTextField(
        value = vm.titles.getOrElse(vm.selected) { "" },
        onValueChange = { vm.setTitle(it) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Title") },
        placeholder = {
          Text(vm.defaultText1.ifBlank { "Default set in Settings" })
        },
        singleLine = true,
      )
      Spacer(Modifier.height(8.dp))
      // Same pattern as the title field, reading vm.descriptions and writing through
      // vm.setDescription.
      OutlinedTextField(
        value = vm.descriptions.getOrElse(vm.selected) { "" },
        onValueChange = { vm.setDescription(it) },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Description") },
        placeholder = {
          Text(vm.defaultText2.ifBlank { "Default set in Settings" })
        },
        singleLine = true,
      )
      VariablesHelpLink(onClick = onOpenVariables)

      Spacer(Modifier.height(16.dp))

      // Preview pane. Dragging horizontally switches preview photos.
      Text("Preview", fontWeight = FontWeight.Medium)
      Spacer(Modifier.height(8.dp))

      // Read once per recomposition and passed to ThumbStrip as plain values.
      val uris = vm.uris
      val selected = vm.selected

      // Single preview at a time. Swipe left/right to switch photos (60px threshold).
      Box(
        Modifier
          .fillMaxWidth()
          .aspectRatio(1f)
          .pointerInput(vm.uris.size) {
            // pointerInput is keyed on the photo count, so this block and its accumulator restart
            // when photos are added or removed. vm.selected is read fresh at drag end, so a
            // changed selection needs no restart.
            var accumulated = 0f
            // Drag amounts are in pixels. A drag totalling -75 moves to the next photo, +75 moves
            // to the previous one, and +40 does nothing.
            val threshold = 60f // Minimum horizontal drag distance to trigger swipe
            detectHorizontalDragGestures(
              onDragStart = {
                accumulated = 0f
              },
              onHorizontalDrag = { _, dragAmount ->
                accumulated += dragAmount
              },
              onDragEnd = {
                if (accumulated <= -threshold) {
                  // A leftward drag (negative total) advances. The index is passed as computed,
                  // even past the last photo.
                  vm.selectPreview(vm.selected + 1)
                } else if (accumulated >= threshold) {
                  vm.selectPreview(vm.selected - 1)
                }
              },
            )
          },
        contentAlignment = Alignment.Center,
      ) {
        // A spinner fills the square until the view model provides a bitmap.
        val bmp = vm.preview
        if (bmp != null) {
          // Fit inside the 1:1 box keeps the whole image visible, leaving bars on the sides of
          // non-square images.
          Image(
            bitmap = bmp.asImageBitmap(),
            contentDescription = "Preview",
            contentScale = ContentScale.Fit,
            modifier = Modifier.fillMaxSize(),
          )
        } else {
          CircularProgressIndicator()
        }
      }

      Spacer(Modifier.height(12.dp))

      // Small horizontal thumbnail previews (9:16 aspect ratio, clickable).
      ThumbStrip(uris, selected, { vm.selectPreview(it) }, { vm.removeUri(it) })
    }

    // While processing runs, the done/total counter replaces the process button.
    if (vm.processing) {
      Spacer(Modifier.height(20.dp))
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
      ) {
        CircularProgressIndicator(Modifier.height(20.dp))
        Spacer(Modifier.height(8.dp))
        Text("  ${vm.done}/${vm.total}")
      }
    } else if (vm.uris.isNotEmpty()) {
      Spacer(Modifier.height(20.dp))
      // The count in the label is the number of loaded photos.
      Button(
        onClick = { vm.process() },
        modifier = Modifier.fillMaxWidth(),
      ) { Text("Add borders & save (${vm.uris.size})") }
    }

    // vm.message is shown whenever it is non-null, whether or not photos are loaded.
    vm.message?.let {
      Spacer(Modifier.height(12.dp))
      Text(it, color = MaterialTheme.colorScheme.primary)
    }
  }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(vm: AppViewModel, onOpenVariables: () -> Unit) {
  // Any value other than 0 shows Fonts. The value resets to 0 whenever Settings leaves
  // composition.
  var section by remember { mutableStateOf(0) } // 0 = Default Texts, 1 = Fonts
  val tabs = listOf("Default Texts", "Fonts")

  Column(
    modifier = Modifier
      .fillMaxSize()
      .verticalScroll(rememberScrollState())
      .padding(20.dp),
  ) {
    // itemShape with index and count rounds only the outer ends of the first and last buttons.
    SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
      tabs.forEachIndexed { index, label ->
        SegmentedButton(
          selected = section == index,
          onClick = { section = index },
          shape = SegmentedButtonDefaults.itemShape(index = index, count = tabs.size),
        ) { Text(label) }
      }
    }

    Spacer(Modifier.height(20.dp))

    when (section) {
      0 -> DefaultTextsSection(vm, onOpenVariables = onOpenVariables)
      else -> FontsSection(vm)
    }
  }
}

@Composable
private fun DefaultTextsSection(vm: AppViewModel, onOpenVariables: () -> Unit) {
  // Seed drafts from the persisted values; keyed on them so the drafts reset
  // whenever the saved values change.
  var draft1 by remember(vm.defaultText1) { mutableStateOf(vm.defaultText1) }
  // Because remember is keyed on the stored values, drafts re-seed as soon as vm.defaultText1 or
  // vm.defaultText2 change, so a change from elsewhere overwrites unsaved typing.
  var draft2 by remember(vm.defaultText2) { mutableStateOf(vm.defaultText2) }
  // Dirty compares untrimmed drafts with the saved values. With "Foo" saved and a draft of "Foo ",
  // Save is enabled even though trimming would store the same text.
  val dirty = draft1 != vm.defaultText1 || draft2 != vm.defaultText2

  Text(
    "Used when a photo's field is left blank.",
    fontSize = 13.sp,
    color = MaterialTheme.colorScheme.onSurfaceVariant,
  )
  Spacer(Modifier.height(12.dp))
  OutlinedTextField(
    value = draft1,
    onValueChange = { draft1 = it },
    modifier = Modifier.fillMaxWidth(),
    label = { Text("Default Title") },
    placeholder = { Text("e.g. Sample Studio") },
    singleLine = true,
  )
  Spacer(Modifier.height(8.dp))
  OutlinedTextField(
    value = draft2,
    onValueChange = { draft2 = it },
    modifier = Modifier.fillMaxWidth(),
    label = { Text("Default Description") },
    placeholder = { Text("e.g. {date} {model}") },
    singleLine = true,
  )
  VariablesHelpLink(onClick = onOpenVariables)
  Spacer(Modifier.height(12.dp))
  // Drafts are trimmed on save. Once the stored values reflect this, the keyed remember re-seeds
  // the drafts with the trimmed text and dirty turns false.
  Button(
    onClick = {
      vm.saveDefaults(
        d1 = draft1.trim(),
        d2 = draft2.trim(),
      )
    },
    modifier = Modifier.fillMaxWidth(),
    enabled = dirty,
  ) { Text(if (dirty) "Save" else "Saved") }

  // Live preview of how the saved/edited defaults will look on exported photos.
  Spacer(Modifier.height(16.dp))
  Text("Preview", fontSize = 14.sp, fontWeight = FontWeight.Medium)
  Spacer(Modifier.height(6.dp))
  // The preview uses the drafts, not the saved values, so it shows unsaved edits while the user
  // types.
  DefaultTextPreview(draft1, draft2, vm.line1Font, vm.line2Font)
}

/**
 * Card-style preview showing the defaults rendered with each line's selected
 * font. Tokens are substituted with sample values so users can see the final
 * look without leaving Settings.
 */
@Composable
private fun DefaultTextPreview(line1: String, line2: String, font1Key: String, font2Key: String) {
  // Built once while this composable stays in composition; it maps each token name to its sample,
  // such as camera to "Sony ILCE-7M4".
  val tokens = remember {
    Template.pickable.associate { it.token to it.example }
  }
  // Tokens with no sample are removed and whitespace is collapsed. For example, "{camera} {model}"
  // renders as "Sony ILCE-7M4".
  val rendered1 = Template.apply(line1, tokens)
  val rendered2 = Template.apply(line2, tokens)
  // The catalog lookup and FontFamily construction run again on every recomposition of this
  // preview.
  val font1 = FontFamily(Font(FontCatalog.byKey(font1Key).resId))
  val font2 = FontFamily(Font(FontCatalog.byKey(font2Key).resId))

  Surface(
    modifier = Modifier.fillMaxWidth(),
    shape = RoundedCornerShape(12.dp),
    color = MaterialTheme.colorScheme.surfaceVariant,
  ) {
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp, vertical = 24.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // Blank lines are skipped; a hint is shown when both are blank.
      if (rendered1.isBlank() && rendered2.isBlank()) {
        Text(
          "Nothing to show — type a line above.",
          fontSize = 12.sp,
          color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
      } else {
        if (rendered1.isNotBlank()) {
          Text(
            rendered1,
            fontFamily = font1,
            fontSize = 18.sp,
            letterSpacing = 2.sp,
          )
        }
        if (rendered2.isNotBlank()) {
          Spacer(Modifier.height(4.dp))
          Text(
            rendered2,
            fontFamily = font2,
            fontSize = 16.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
          )
        }
      }
    }
  }
}

/**
 * Unlike the default texts, font picks have no Save step; each selection goes straight to the view
 * model.
 */
@Composable
private fun FontsSection(vm: AppViewModel) {
  Text(
    "Choose the typeface for each text line. Applies to all exported photos.",
    fontSize = 13.sp,
    color = MaterialTheme.colorScheme.onSurfaceVariant,
  )
  Spacer(Modifier.height(20.dp))
  FontPicker(label = "Line 1 — Title", selectedKey = vm.line1Font) { vm.chooseLine1Font(it) }
  Spacer(Modifier.height(20.dp))
  FontPicker(label = "Line 2 — Description", selectedKey = vm.line2Font) { vm.chooseLine2Font(it) }
}

/**
 * The modifier makes the whole row-width text clickable, not just the glyphs.
 */
@Composable
private fun VariablesHelpLink(onClick: () -> Unit) {
  Text(
    "You can use variables like {camera} — tap to see all",
    color = MaterialTheme.colorScheme.primary,
    fontSize = 13.sp,
    textDecoration = TextDecoration.Underline,
    modifier = Modifier
      .fillMaxWidth()
      .padding(top = 8.dp)
      .clickable(onClick = onClick),
  )
}

/**
 * Full-screen list reached from either tab; the back arrow and the BackHandler in BorderApp both
 * close it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun VariablesScreen(onBack: () -> Unit) {
  Scaffold(
    topBar = {
      TopAppBar(
        title = { Text("Available Variables") },
        navigationIcon = {
          IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
          }
        },
      )
    },
  ) { inner ->
    LazyColumn(
      modifier = Modifier
        .fillMaxSize()
        .padding(inner),
    ) {
      // Token names in Template.pickable are all distinct, which LazyColumn needs for stable keys.
      // The headline shows the bare name, for example camera, while templates write it as
      // {camera}.
      items(Template.pickable, key = { it.token }) { variable ->
        ListItem(
          headlineContent = { Text(variable.token, fontWeight = FontWeight.Bold) },
          overlineContent = { Text("Example: ${variable.example}") },
        )
        HorizontalDivider()
      }
    }
  }
}

/**
 * Material3 ExposedDropdownMenu over [FontCatalog]. Each option is rendered in
 * its own typeface so the user sees exactly what they'll get. The caller
 * provides a label.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FontPicker(
  label: String,
  selectedKey: String,
  onSelect: (String) -> Unit,
) {
  // Whether the menu is open lives here, so each FontPicker opens and closes independently.
  var expanded by remember { mutableStateOf(false) }
  val current = FontCatalog.byKey(selectedKey)

  Text(label, fontSize = 14.sp, fontWeight = FontWeight.Medium)
  Spacer(Modifier.height(6.dp))

  ExposedDropdownMenuBox(
    expanded = expanded,
    onExpandedChange = { expanded = it },
  ) {
    // A read-only field with a no-op onValueChange acts only as the menu anchor. menuAnchor
    // positions the menu and lets a tap on the field toggle expanded.
    OutlinedTextField(
      value = current.displayName,
      onValueChange = {},
      readOnly = true,
      modifier = Modifier
        .fillMaxWidth()
        .menuAnchor(),
      textStyle = MaterialTheme.typography.bodyLarge.copy(
        fontFamily = FontFamily(Font(current.resId)),
      ),
      label = { Text("Font") },
      trailingIcon = {
        ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
      },
    )
    ExposedDropdownMenu(
      expanded = expanded,
      onDismissRequest = { expanded = false },
    ) {
      // Each option builds its own FontFamily, so every entry is drawn in the typeface it selects.
      FontCatalog.fonts.forEach { option ->
        DropdownMenuItem(
          text = {
            Text(
              text = option.displayName,
              fontFamily = FontFamily(Font(option.resId)),
              fontSize = 16.sp,
            )
          },
          onClick = {
            onSelect(option.key)
            expanded = false
          },
        )
      }
    }
  }
}

@Composable
private fun ThumbStrip(
  uris: List<Uri>,
  selected: Int,
  onSelect: (Int) -> Unit,
  onRemove: (Int) -> Unit,
) {
  // Tapping a thumbnail reports its index to onSelect, and its ✕ reports the same index to
  // onRemove.
  LazyRow(
    horizontalArrangement = Arrangement.spacedBy(8.dp),
    contentPadding = PaddingValues(top = 8.dp, end = 8.dp),
  ) {
    // Items have no key, so they are identified by position. After a removal, later thumbnails
    // shift down one index.
    itemsIndexed(uris) { i, _ ->
      // Thumbnail container with fixed aspect ratio
      Box(
        modifier = Modifier
          .width(70.dp)
          .aspectRatio(0.5625f)
          .clip(RoundedCornerShape(8.dp))
          .background(
            if (i == selected)
              Color(0xFF2196F3).copy(alpha = 0.15f)
            else
              Color(0xFFF5F5F5).copy(alpha = 0.5f),
          )
          .clickable { onSelect(i) },
        contentAlignment = Alignment.Center,
      ) {
        // Placeholder icon standing in for the photo thumbnail.
        Icon(
          Icons.Filled.Edit,
          contentDescription = "Thumbnail ${i + 1}",
          tint = if (i == selected) Color(0xFF2196F3) else Color.Gray,
          modifier = Modifier.height(24.dp),
        )
        // Active indicator overlay (top-right corner)
        if (i == selected) {
          // The check badge is drawn only on the thumbnail whose index equals selected.
          Box(
            modifier = Modifier
              .align(Alignment.TopEnd)
              .padding(2.dp)
              .clip(RoundedCornerShape(2.dp))
              .background(Color(0xFF2196F3))
              .padding(horizontal = 2.dp, vertical = 1.dp),
          ) {
            Text("✓", color = Color.White, fontSize = 8.sp)
          }
        }
        // Remove control (top-left corner)
        Text(
          "✕",
          color = Color.Gray,
          fontSize = 10.sp,
          modifier = Modifier
            .align(Alignment.TopStart)
            .padding(2.dp)
            .clickable { onRemove(i) },
        )
      }
    }
  }
}
