/*
 * Holds reusable composable lambdas for the invite member screen, each built once as a field of a
 * singleton object so every composition gets the same instance. Three spacers and the
 * InformationCard call are list item bodies in LazyItemScope. The ColumnScope lambda draws the
 * info card's title and description. The four no-argument lambdas render InviteMemberScreenContent
 * with a fixed InviteMemberUiState, a new SnackbarHostState and no-op callbacks, and differ only
 * in which state fields they set.
 */
package com.ixvebex.collections.ui.members.invite

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ixvebex.collections.R

// Shared composable lambdas for the invite member screen: list items, the info card body and previews.
internal object `ComposableSingletons$InviteMemberScreenKt` {
  /**
   * The integer key equals the field's suffix and identifies the lambda to the Compose runtime;
   * false marks it as untracked, which fits because the block captures no outside values.
   */
  internal val `lambda$2060486599` = composableLambdaInstance(2060486599, false, @Composable fun LazyItemScope.() {
    InformationCard()
  }) as @Composable LazyItemScope.() -> Unit

  internal val `lambda$1437505022` = composableLambdaInstance(1437505022, false, @Composable fun LazyItemScope.() {
    Spacer(modifier = Modifier.height(24.dp))
  }) as @Composable LazyItemScope.() -> Unit

  /**
   * Gives a 16 dp gap, unlike the two 24 dp spacers.
   */
  internal val `lambda$-210116608` = composableLambdaInstance(-210116608, false, @Composable fun LazyItemScope.() {
    Spacer(modifier = Modifier.height(16.dp))
  }) as @Composable LazyItemScope.() -> Unit

  /**
   * Same height as the 1437505022 spacer but a separate instance with its own key, so each keeps
   * its own identity.
   */
  internal val `lambda$-1857738238` = composableLambdaInstance(-1857738238, false, @Composable fun LazyItemScope.() {
    Spacer(modifier = Modifier.height(24.dp))
  }) as @Composable LazyItemScope.() -> Unit

  /**
   * Runs in ColumnScope, so the caller supplies the outer column; the inner Column pads 16 dp on
   * every side and stacks title, an 8 dp gap, then the description.
   */
  internal val `lambda$1049400267` = composableLambdaInstance(1049400267, false, @Composable fun ColumnScope.() {
    Column(modifier = Modifier.padding(16.dp)) {
      val title=stringResource(R.string.invite_member_info_title)
      val titleStyle=MaterialTheme.typography.titleMedium
      // Both texts use the onPrimaryContainer color; only the typography differs, titleMedium here
      // and bodyMedium below.
      Text(
        text= title,
        color= MaterialTheme.colorScheme.onPrimaryContainer,
        style= titleStyle
      )
      Spacer(modifier= Modifier.height(8.dp))
      val description=stringResource(R.string.invite_member_info_description)
      val bodyStyle=MaterialTheme.typography.bodyMedium
      Text(
        text= description,
        color= MaterialTheme.colorScheme.onPrimaryContainer,
        style= bodyStyle
      )
    }
  }) as @Composable ColumnScope.() -> Unit

  internal val `lambda$-1699574803` = composableLambdaInstance(-1699574803, false, @Composable fun() {
    // Uses only the constructor defaults, so this preview shows whatever the state's default
    // values are.
    val uiState= InviteMemberUiState()

  // Each preview makes its own host state, and no code here calls showSnackbar on it, so no
  // snackbar is shown.
  val snackbarHostState= SnackbarHostState()
  // The callbacks do nothing and uiState is a fixed value, so typing or tapping in the preview
  // never changes the displayed fields.
  val onBackClick: () -> Unit = {}
  val onEmailChange: (String) -> Unit = {}
  val onNameChange: (String) -> Unit = {}
  val onSubmitClick: () -> Unit = {}
  InviteMemberScreenContent(
  uiState= uiState,
  snackbarHostState= snackbarHostState,
  onBackClick= onBackClick,
  onEmailChange= onEmailChange,
  onNameChange= onNameChange,
  onSubmitClick= onSubmitClick
  )
  }) as @Composable () -> Unit

  /**
   * Sets both email and name, showing the form filled with valid-looking input.
   */
  internal val `lambda$-1739662787` = composableLambdaInstance(-1739662787, false, @Composable fun() {
    val uiState= InviteMemberUiState(
    email="john.doe@example.com",
    name="John Doe"
  )

    val snackbarHostState= SnackbarHostState()
    val onBackClick: () -> Unit = {}
    val onEmailChange: (String) -> Unit = {}
    val onNameChange: (String) -> Unit = {}
    val onSubmitClick: () -> Unit = {}
    InviteMemberScreenContent(
      uiState= uiState,
      snackbarHostState= snackbarHostState,
      onBackClick= onBackClick,
      onEmailChange= onEmailChange,
      onNameChange= onNameChange,
      onSubmitClick= onSubmitClick
    )
  }) as @Composable () -> Unit

  /**
   * Same input as the filled preview, but with isSubmitting set to true.
   */
  internal val `lambda$1992081501` = composableLambdaInstance(1992081501, false, @Composable fun() {
    val uiState= InviteMemberUiState(
    email="john.doe@example.com",
    name="John Doe",
    isSubmitting=true
    )

    val snackbarHostState= SnackbarHostState()
    val onBackClick: () -> Unit = {}
    val onEmailChange: (String) -> Unit = {}
    val onNameChange: (String) -> Unit = {}
    val onSubmitClick: () -> Unit = {}
    InviteMemberScreenContent(
      uiState= uiState,
      snackbarHostState= snackbarHostState,
      onBackClick= onBackClick,
      onEmailChange= onEmailChange,
      onNameChange= onNameChange,
      onSubmitClick= onSubmitClick
    )
  }) as @Composable () -> Unit

  /**
   * Sets emailError to a literal message, not a string resource, so the text shows as written in
   * any locale.
   */
  internal val `lambda$-665211145` = composableLambdaInstance(-665211145, false, @Composable fun() {
    val uiState= InviteMemberUiState(
    email="invalid-email",
    name="John Doe",
    emailError="Please enter a valid email address"
    )

    val snackbarHostState= SnackbarHostState()
    val onBackClick: () -> Unit = {}
    val onEmailChange: (String) -> Unit = {}
    val onNameChange: (String) -> Unit = {}
    val onSubmitClick: () -> Unit = {}
    InviteMemberScreenContent(
      uiState= uiState,
      snackbarHostState= snackbarHostState,
      onBackClick= onBackClick,
      onEmailChange= onEmailChange,
      onNameChange= onNameChange,
      onSubmitClick= onSubmitClick
    )
  }) as @Composable () -> Unit
}
