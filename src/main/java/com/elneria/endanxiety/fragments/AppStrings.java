/*
 * Holds the app's French user-facing text, web addresses, package identifiers and a few small
 * numbers as public static fields that other classes read by class name. It also has two helpers:
 * one logs warnings under the app title as tag, and one converts density-independent sizes to
 * pixels. None of the fields is final, so every value is process-wide shared state; if any class
 * reassigns one, every reader sees the new value from then on. Shown readers include the hours
 * picker, the More screen and the playback notification.
 */
package com.elneria.endanxiety.fragments;

import android.content.Context;
import android.util.Log;

/**
 * Declared abstract so it cannot be instantiated directly; every member is static and is used
 * without an instance.
 */
public abstract class AppStrings {
    public static String appUrl = "https://fr.harborapps.example/app/stopper-lanxiete/";
    public static String noLabel = "Non";
    public static String value2 = "2";
    public static String cancelLabel = "Annuler";
    /**
     * Contains <br /> tags, so it only shows line breaks where the text is rendered as HTML; a
     * plain text view would display the tags literally.
     */
    public static String sorryMessage = "Nous sommes désolés d’apprendre ça.<br /><br />Nous essaierons de faire mieux à l’avenir.";
    public static String value3 = "3";
    public static String errorMessage = "Des erreurs se sont produites. Veuillez réessayer plus tard.";
    public static String whyNotRateText = "Pourquoi ne pas la noter ?";
    public static String whoEmbracesYou = "Qui vous enlace";
    public static String privacyPolicyLabel = "Politique de confidentialité";
    public static String sureLabel = "Bien sûr";
    public static String letGoLabel = "Lâcher prise";
    public static String privacyPolicyUrl = "https://fr.harborapps.example/privacy-policy/";
    public static String laterLabel = "Plus tard";
    public static String driftLabel = "Dériver";
    public static String supportUrl = "https://support-fr.harborapps.example";
    public static String backgroundSoundNoteLong = "Le fond sonore se poursuit après la fin de la session vocale pendant la durée indiquée.";

    /**
     * Reads appTitle at call time as the log tag, so every warning shares one tag and follows any
     * reassignment of appTitle.
     */
    public static void logWarning(String warning) {
        Log.w(AppStrings.appTitle, warning);
    }

    public static String floatLabel = "Flotter";
    public static String feedbackUrl = "https://fr.harborapps.example/redirect-feedback";
    public static String audioStatusTitle = "Statut de l'audio";
    public static String streamLabel = "Ruisseau";
    /**
     * MoreFragment.resolveUrl returns this when the stored bundle filter is "*" or matches the
     * current app; otherwise it loads appPageUrl.
     */
    public static String reviewUrl = "https://harborapps.example/moregp/FR/review.html";
    public static String muscleRelaxLabel = "Relâchement des tensions";
    public static String beachLabel = "Plage";
    public static String voiceLoopLabel = "VOIX RÉGLÉE EN BOUCLE";
    public static String relaxingColorLabel = "Couleur relaxante";
    public static String rainLabel = "Pluie";
    public static String backgroundSoundUpper = "FOND SONORE";
    public static String shareEmailLabel = "Partagez par e-mail";
    public static String disabledLabel = "DÉSACTIVÉ";
    public static String shareFacebookLabel = "Partagez sur Facebook";
    public static String enabledLabel = "ACTIVÉ";
    public static String shareTwitterLabel = "Partagez sur Twitter";
    public static String voiceLabel = "VOIX";
    public static String likeFacebookPageLabel = "Aimez notre page sur Facebook";
    public static String rewindLabel = "Rembobiner jusqu’au début";
    public static String followTwitterLabel = "Suivez-nous sur Twitter";
    public static String restorePurchaseLabel = "Restaurer l’achat intégré";
    public static String supportFaqLabel = "Assistance et FAQ";
    public static String audioInstructionsLabel = "Instructions audio";
    public static String justForYouLabel = "Juste pour vous";
    public static String wakeAtEndLabel = "Se réveiller à la fin";
    public static String contactUsLabel = "Contactez-nous";
    public static String wakeBeforeLabel = "Se réveiller avant";
    public static String shareFriendsLabel = "Partager avec vos amis";
    public static String wakeAfterLabel = "Se réveiller après";
    public static String instructionsLabel = "Instructions";
    public static String backgroundSoundLabel = "Fond sonore";
    public static String termsLabel = "Conditions générales";
    public static String delayEndLabel = "Retarder la fin";
    public static String shareWhatsAppLabel = "Partagez sur WhatsApp";
    public static String listenCountLabel = "Nombre d’écoutes";
    public static String shareFacebookAltLabel = "Partagez sur Facebook";
    public static String shareRequestLabel = "Demande de partage";
    public static String shareTwitterAltLabel = "Partagez sur Twitter";
    public static String shareInviteText = "Recevez des invitations pour partager votre réussite avec vos amis.";
    public static String shareEmailAltLabel = "Partagez par e-mail";
    public static String loopLabel = "En boucle";
    public static String shareWhatsAppAltLabel = "Partagez sur WhatsApp";
    /**
     * Uses &nbsp; entities to keep the phrase on one line, which only works where the string is
     * rendered as HTML.
     */
    public static String learnMoreLabel = "En&nbsp;savoir&nbsp;plus...";
    public static String instructionsAltLabel = "Instructions";
    /**
     * MoreFragment builds its offline asset path from this code, giving default_FR.html. Changing
     * the code needs an asset with the matching name, or the offline page will not load.
     */
    public static String languageCode = "FR";
    public static String inductionLabel = "Induction";
    public static String moreLabel = "Plus";
    /**
     * PlaybackNotification also uses this as the notification channel ID. The system keys channel
     * settings by ID, so a new value creates a separate channel and the user's per-channel choices
     * do not carry over.
     */
    public static String packageName = "com.elneria.endanxiety.fr";
    public static String repeatInductionLabel = "Répéter l’induction";
    public static String settingsLabel = "Paramètres";
    public static int initialOne = 1;
    public static String unlimitedAccessFormat = "Accès illimité pour %@";
    public static String interactLabel = "Interagir";
    public static int counter = 0;
    public static String advancedAvailableMessage = "Les fonctionnalités avancées sont maintenant disponibles !";
    public static String unlimitedAccessLabel = "Accès illimité";
    public static int modeOne = 1;
    public static String notPurchasedMessage = "Oups, vous n’avez pas acheté cet article par le passé.";
    public static String moreAppsLabel = "PLUS D’APPLICATIONS";
    /**
     * The escaped quotes keep the publisher name as one quoted search phrase inside the market:
     * URI. The URI opens only if an app on the device handles that scheme.
     */
    public static String marketSearchUri = "market://search?q=pub:\"Harbor+Apps\"";
    public static String inductionDescription = "L’induction est la phase relaxante au début de la session destinée à vous aider à entrer dans un état de transe hypnotique.";
    public static String sendFeedbackLabel = "Envoyez votre commentaire";
    public static String iapPackageName = "com.elneria.endanxiety.iap.fr";
    public static String audioChangeNote = "Pour changer les paramètres des instructions audio durant la lecture, il est nécessaire de recommencer.";
    public static String rateNowLabel = "Oui. Évaluez-la maintenant !";
    public static String dealPackageName = "com.elneria.endanxiety.deal.fr";
    public static String wakeAtEndChangeNote = "Pour changer le réglage Se réveiller à la fin durant la lecture, il est nécessaire de recommencer.";
    public static String shopLabel = "Shop";
    /**
     * MoreFragment.resolveUrl falls back to this page when a non-wildcard bundle filter does not
     * match the current app.
     */
    public static String appPageUrl = "https://harborapps.example/moregp/FR/endanxiety.html";
    public static String delayEndChangeNote = "Pour changer le réglage Retarder la fin durant la lecture, il est nécessaire de recommencer.";
    /**
     * Text of the hours picker's positive button; cancelLabel labels its negative button.
     */
    public static String okLabel = "OK";
    public static String binauralDescription = "Une fonctionnalité puissante qui adapte la fréquence de vos ondes cérébrales pour vous rendre plus réceptif à l’hypnose. Atteignez plus rapidement vos objectifs\u00a0!";
    public static String listenCountChangeNote = "Pour changer le réglage Nombre d’écoutes durant la lecture, il est nécessaire de recommencer.";
    public static String onLabel = "ON";
    /**
     * There are three share texts: this plain one, an HTML one whose link is an anchor tag, and a
     * longer plain one. Use the HTML variant only where markup is rendered.
     */
    public static String shareMessage = "Je suis plus détendu grâce à une super application de @HarborApps\u00a0! Venez la tester\u00a0! https://go.harborapps.example/1b2S";
    public static String wakeAtEndNeedsLoopOff = "Pour activer Se réveiller à la fin, le réglage En boucle doit être désactivé.";
    public static String offLabel = "OFF";
    public static String shareMessageHtml = "Je suis plus détendu grâce à une super application d'hypnose de Harbor Apps\u00a0! Venez tester\u00a0! <a href =https://go.harborapps.example/1b2S > https://go.harborapps.example/1b2S </a>";
    public static String delayEndNeedsLoopOff = "Pour utiliser la fonction Retarder la fin, le réglage En boucle doit être désactivé.";
    public static String hoursLabel = "Heures…";
    public static String tryAppMessage = "Venez tester cette super application d'hypnose\u00a0!";
    public static String loopDisablesNote = "Le réglage En boucle va désactiver les réglages Se réveiller à la fin et Retarder la fin.";
    public static String noneLabel = "Aucun";
    public static String hypnoticAcceleratorUpper = "ACCÉLÉRATEUR HYPNOTIQUE";
    public static String repeatInductionNote = "Pour changer le paramètre Répéter l’induction durant la lecture, il est nécessaire de recommencer.";
    /**
     * The minute labels from here to thirtyMinutesLabel are separate from the hour labels below;
     * only the hour labels fill the hours picker.
     */
    public static String fiveMinutesLabel = "5 minutes";
    public static String hypnoticAcceleratorLabel = "Accélérateur hypnotique";
    public static String inductionChangeNote = "Pour changer le réglage d’induction durant la lecture, il est nécessaire de recommencer.";
    public static String tenMinutesLabel = "10 minutes";
    public static String shopUrl = "https://shop.harborapps.example";
    public static String changeSettingsRestartNote = "Si vous changez les paramètres durant la lecture, il est nécessaire de redémarrer.";
    public static String twentyMinutesLabel = "20 minutes";
    public static String emptyText = "";
    public static String backgroundSoundRestartNote = "Si vous essayez un fond sonore durant la lecture, il est nécessaire de redémarrer.";
    public static String thirtyMinutesLabel = "30 minutes";
    public static String emptyTextAlt = "";
    public static String wakeUpSoundDescription = "Quand c’est activé, vous entendrez un son de courte durée qui vous donnera l’ordre de sortir de votre transe hypnotique. Désactivez-le si vous souhaitez continuer de dormir, par exemple, au moment de vous coucher. ";
    /**
     * The eight labels from here to eightHoursLabel fill the hours picker in order, so picker
     * value n shows the label at index n - 1; for example, value 3 shows threeHoursLabel.
     */
    public static String oneHourLabel = "1 heure";
    public static String anxietyKey = "anxiety";
    public static String wakeEndRepeatNote = "Le son Se réveiller à la fin se reproduira après n’importe quel fond sonore Retarder la fin.";
    public static String twoHoursLabel = "2 heures";
    public static String instructionsUrl = "https://fr.harborapps.example/redirect-instructions";
    public static String wakeBeforeNote = "Le son Se réveiller à la fin se reproduira avant n’importe quel fond sonore Retarder la fin.";
    public static String threeHoursLabel = "3 heures";
    public static String shareMessageLong = "Je suis plus détendu grâce à une super application d'hypnose de Harbor Apps\u00a0! Venez tester\u00a0! https://go.harborapps.example/1b2S";
    public static String delayEndOnHeader = "QUAND RETARDER LA FIN EST ACTIVÉ…";
    public static String fourHoursLabel = "4 heures";
    public static String declineOfferQuestion = "Êtes-vous sûr que vous ne voulez pas profiter de cette offre unique ?";
    public static String shareEmailThirdLabel = "Partagez par e-mail";
    public static String fiveHoursLabel = "5 heures";
    public static String acceptOfferLabel = "Je souhaite bénéficier de l’offre !";
    public static String volumeTooLowTitle = "Volume détecté de l'appareil trop faible";
    public static String sixHoursLabel = "6 heures";
    public static String declineSaveLabel = "Je ne souhaite pas économiser";
    public static String increaseVolumeMessage = "Augmentez le volume en utilisant le bouton sur le côté de votre appareil.";
    public static String sevenHoursLabel = "7 heures";
    public static String termsUrl = "https://fr.harborapps.example/terms-conditions/";
    public static String likeAppQuestion = "Vous aimez cette application ?";
    public static String eightHoursLabel = "8 heures";
    /**
     * Used as the playback notification title and as the log tag in logWarning.
     */
    public static String appTitle = "Anxiété";
    public static String yesLabel = "Oui";
    public static String value1 = "1";

    /**
     * Multiplies by the display density without rounding and returns float pixels. For example, 16
     * dp gives 32.0 px at density 2.0 and 24.0 px at density 1.5. Callers that need an int size
     * must round or truncate the result themselves.
     */
    public static float dpToPx(Context context, float sizeInDp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return sizeInDp * scale;
    }
}
