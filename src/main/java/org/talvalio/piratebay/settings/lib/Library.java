package org.talvalio.piratebay.settings.lib;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * Game definitions parsed from lib.json: the pirates that can be hired and the experience each
 * level needs to reach the next one.
 */
public class Library {
    private List<LibPirate> pirates;
    /**
     * Entry i is the experience level i + 1 needs for the next level.
     */
    private List<Integer> nextLevelExperience;

    public static Library initFromJson(String jsonContent) {
        return JSON.parseObject(jsonContent, Library.class);
    }

    public List<LibPirate> getPirates() {
        return pirates;
    }

    public void setPirates(List<LibPirate> pirates) {
        this.pirates = pirates;
    }

    public Integer getNextLevelExperience(int level) {
        return nextLevelExperience.get(level - 1);
    }

    public void setNextLevelExperience(List<Integer> nextLevelExperience) {
        this.nextLevelExperience = nextLevelExperience;
    }

    /**
     * One kind of pirate. name is a translation key, logo a resource name such as
     * "mipmap/pirate_icon_01", price is in food and productionPerHour in treasures.
     */
    public static class LibPirate {
        private int id;
        private String name;
        private String logo;
        private int strength;
        private int health;
        private int productionPerHour;
        private int price;
        private int capacity;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public int getStrength() {
            return strength;
        }

        public void setStrength(int strength) {
            this.strength = strength;
        }

        public int getHealth() {
            return health;
        }

        public void setHealth(int health) {
            this.health = health;
        }

        public int getProductionPerHour() {
            return productionPerHour;
        }

        public void setProductionPerHour(int productionPerHour) {
            this.productionPerHour = productionPerHour;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getCapacity() {
            return capacity;
        }

        public void setCapacity(int capacity) {
            this.capacity = capacity;
        }
    }
}
