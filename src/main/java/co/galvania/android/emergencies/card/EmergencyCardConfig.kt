/*
 * Wraps the one emergency that an EmergencyCard shows.
 */
package co.galvania.android.emergencies.card

import co.galvania.android.emergencies.model.Emergency

data class EmergencyCardConfig(val emergency: Emergency)
