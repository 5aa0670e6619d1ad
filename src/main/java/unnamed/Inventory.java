/*
 * Tracks a three-slot weapon loadout and the shared catalog of weapon and ammo definitions it
 * draws from. initCatalog must run first: it fills the static weaponDefs table keyed by id and the
 * weaponIds order, and every per-slot lookup goes through that table. Slot numbers in the public
 * methods are 1-based and map to array index slot - 1. selectedSlot names the slot that
 * consumeAmmo, getSelectedAmmo and getSelectedWeapon act on. equipWeapon routes a definition by
 * code / 10, either into a weapon slot or into an ammo refill.
 */
package unnamed;

import java.util.Hashtable;

public final class Inventory
{
    /**
     * Weapon id per slot, null when the slot is empty; index 0 holds code-1x weapons, 1 code-2x
     * and 2 code-3x.
     */
    public String[] slotWeapons;
    /**
     * Rounds left per slot, kept parallel to slotWeapons.
     */
    public int[] slotAmmo;
    /**
     * 1-based and 0 until a selectSlot call succeeds, so the selected-slot methods need a
     * successful selection first (0 - 1 is not a valid index).
     */
    public int selectedSlot;
    public static Hashtable weaponDefs;
    public static String[] weaponIds = null;

    public Inventory()
    {
        this.slotWeapons = new String[3];
        this.slotAmmo = new int[3];
    }

    public final void equipDefaultLoadout()
    {
        this.slotWeapons[0] = null;
        this.slotAmmo[0] = 0;
        this.slotWeapons[1] = "DE";
        // Needs initCatalog first; the pistol starts with its full totalAmmo, which is 7 * 5 = 35
        // for the Desert Eagle definition.
        this.slotAmmo[1] = ((Weapon)weaponDefs.get(this.slotWeapons[1])).totalAmmo;
        this.slotWeapons[2] = null;
        this.slotAmmo[2] = 0;
        // Slot 2 is the only filled slot here, so this selection succeeds.
        this.selectSlot(2);
    }

    public static void initCatalog()
    {
        weaponDefs = new Hashtable();
        weaponIds = new String[6];
        Weapon m4a1 = new Weapon();
        m4a1.id = "M4A1";
        m4a1.name = "M4A1";
        m4a1.magazineSize = 30;
        // The reserve is three magazines: 30 * 3 = 90 rounds.
        m4a1.totalAmmo = m4a1.magazineSize*3;
        m4a1.price = 2000;
        StringBuffer buffer = new StringBuffer();
        // Display price, e.g. "$2000".
        m4a1.priceText = buffer.append("$").append(m4a1.price).toString();
        // code / 10 is the category that equipWeapon switches on: 10 and 11 both give 1, the first
        // slot.
        m4a1.code = 10;
        m4a1.spriteIndex = 0;
        m4a1.iconX = 0;
        m4a1.iconY = 88;
        m4a1.iconWidth = 66;
        m4a1.iconHeight = 0;
        m4a1.hudX = 0;
        m4a1.hudY = 100;
        m4a1.hudIcon = 26;
        weaponDefs.put(m4a1.id, m4a1);
        weaponIds[0] = m4a1.id;
        Weapon awp = new Weapon();
        awp.id = "AWP";
        awp.name = "AWP";
        awp.magazineSize = 10;
        awp.totalAmmo = awp.magazineSize*3;
        awp.price = 3000;
        buffer = new StringBuffer();
        awp.priceText = buffer.append("$").append(awp.price).toString();
        awp.code = 11;
        awp.spriteIndex = 0;
        awp.iconX = 66;
        awp.iconY = 88;
        awp.iconWidth = 70;
        awp.iconHeight = 0;
        awp.hudX = 26;
        awp.hudY = 100;
        awp.hudIcon = 27;
        weaponDefs.put(awp.id, awp);
        weaponIds[1] = awp.id;
        Weapon deagle = new Weapon();
        deagle.id = "DE";
        deagle.name = "Desert Eagle";
        deagle.magazineSize = 7;
        deagle.totalAmmo = deagle.magazineSize*5;
        deagle.price = 500;
        buffer = new StringBuffer();
        deagle.priceText = buffer.append("$").append(deagle.price).toString();
        deagle.code = 20;
        deagle.spriteIndex = 0;
        deagle.iconX = 136;
        deagle.iconY = 88;
        deagle.iconWidth = 70;
        deagle.iconHeight = 0;
        deagle.hudX = 53;
        deagle.hudY = 50;
        deagle.hudIcon = 28;
        weaponDefs.put(deagle.id, deagle);
        weaponIds[2] = deagle.id;
        Weapon grenade = new Weapon();
        grenade.id = "GRENADE";
        grenade.name = "Grenade";
        grenade.magazineSize = 1;
        // One grenade per purchase.
        grenade.totalAmmo = grenade.magazineSize;
        grenade.price = 200;
        buffer = new StringBuffer();
        grenade.priceText = buffer.append("$").append(grenade.price).toString();
        grenade.code = 30;
        grenade.spriteIndex = 0;
        grenade.iconX = 206;
        grenade.iconY = 88;
        grenade.iconWidth = 60;
        grenade.iconHeight = 58;
        grenade.hudX = 53;
        grenade.hudY = 42;
        grenade.hudIcon = 20;
        weaponDefs.put(grenade.id, grenade);
        weaponIds[3] = grenade.id;
        Weapon primaryAmmo = new Weapon();
        primaryAmmo.id = "PRIAMMO";
        primaryAmmo.name = "Primary ammos";
        primaryAmmo.price = 50;
        buffer = new StringBuffer();
        primaryAmmo.priceText = buffer.append("$").append(primaryAmmo.price).toString();
        // Codes 50 and 51 fall into category 5, which equipWeapon treats as a refill of slot index
        // 0 or 1 rather than as a new weapon.
        primaryAmmo.code = 50;
        primaryAmmo.iconHeight = 0;
        primaryAmmo.hudX = 84;
        primaryAmmo.hudY = 77;
        primaryAmmo.hudIcon = 12;
        weaponDefs.put(primaryAmmo.id, primaryAmmo);
        weaponIds[4] = primaryAmmo.id;
        Weapon secondaryAmmo = new Weapon();
        secondaryAmmo.id = "SECAMMO";
        secondaryAmmo.name = "Secondary ammos";
        secondaryAmmo.price = 20;
        buffer = new StringBuffer();
        secondaryAmmo.priceText = buffer.append("$").append(secondaryAmmo.price).toString();
        secondaryAmmo.code = 51;
        secondaryAmmo.iconHeight = 69;
        secondaryAmmo.hudX = 74;
        secondaryAmmo.hudY = 31;
        secondaryAmmo.hudIcon = 10;
        weaponDefs.put(secondaryAmmo.id, secondaryAmmo);
        weaponIds[5] = secondaryAmmo.id;
    }

    public final void consumeAmmo()
    {
        --this.slotAmmo[this.selectedSlot - 1];
    }

    public final boolean selectSlot(int slot)
    {
        // An empty slot is refused and the previous selection kept; slot must be 1 to 3.
        if(this.slotWeapons[slot - 1] != null)
        {
            this.selectedSlot = slot;
            return true;
        }
        return false;
    }

    public final int getSelectedAmmo()
    {
        return this.slotAmmo[this.selectedSlot - 1];
    }

    public final Weapon getSelectedWeapon()
    {
        return (Weapon)weaponDefs.get(this.slotWeapons[this.selectedSlot - 1]);
    }

    public final void equipWeapon(Weapon weapon)
    {
        // Integer division gives the category: AWP 11 gives 1, Desert Eagle 20 gives 2, Grenade 30
        // gives 3, and ammo 50 or 51 gives 5.
        int category = weapon.code / 10;
        switch (category)
        {
        case 1:
        case 2:
        case 3:
            // The category doubles as the 1-based slot, so an AWP replaces whatever was in slot 1,
            // gets 30 rounds and becomes selected.
            this.slotWeapons[category - 1] = weapon.id;
            this.slotAmmo[category - 1] = weapon.totalAmmo;
            this.selectSlot(category);
        // Categories 1 to 3 fall through to here and stop; category 4 and unknown codes change
        // nothing.
        case 4:
        default:
            break;

        case 5:
            // ammo purchase: code 50 refills the primary slot, 51 the secondary
            int ammoSlot = 0;
            if(weapon.code == 51)
                ammoSlot = 1;

            // Adds one magazine of the weapon held in that slot, e.g. +30 for an M4A1 at index 0;
            // that slot must hold a weapon, because its id is looked up.
            this.slotAmmo[ammoSlot] += ((Weapon)weaponDefs.get(this.slotWeapons[ammoSlot])).magazineSize;
        }

    }

    public final void clearSlot(int slot)
    {
        this.slotWeapons[slot - 1] = null;
        this.slotAmmo[slot - 1] = 0;
    }

    public final void clearLoadout()
    {
        // Drops both arrays, so no slot method may be called on this instance afterwards.
        this.slotWeapons = null;
        this.slotAmmo = null;
    }

    public static void releaseCatalog()
    {
        // Drops the shared catalog; initCatalog must run again before any lookup.
        weaponDefs = null;
        weaponIds = null;
    }
}
